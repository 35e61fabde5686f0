// Stand-in for the IDE platform: what a file chooser lets the user pick (files, folders, by a filter) and
// its title.
package com.intellij.openapi.fileChooser

import com.intellij.openapi.vfs.VirtualFile

open class FileChooserDescriptor(
  private val chooseFiles: Boolean,
  private val chooseFolders: Boolean,
  chooseJars: Boolean,
  chooseJarsAsFiles: Boolean,
  chooseJarContents: Boolean,
  chooseMultiple: Boolean,
) {
  var title: String? = null
    private set

  private var myFilter: (VirtualFile) -> Boolean = { true }

  fun withTitle(title: String): FileChooserDescriptor = apply { this.title = title }

  fun withFileFilter(filter: (VirtualFile) -> Boolean): FileChooserDescriptor = apply { myFilter = filter }

  fun isFileSelectable(file: VirtualFile): Boolean = if (file.isDirectory) chooseFolders else chooseFiles && myFilter(file)
}
