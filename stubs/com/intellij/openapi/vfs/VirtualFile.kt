// Stand-in for the IDE platform: a file of the local file system.
package com.intellij.openapi.vfs

import java.io.File

open class VirtualFile(private val file: File) {
  val name: String
    get() = file.name

  val path: String
    get() = file.path

  val isDirectory: Boolean
    get() = file.isDirectory
}
