// Stand-in for the IDE platform: navigation targets in files; navigating to one opens its file with the
// desktop's application for it.
package com.intellij.ide.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import java.awt.Desktop
import java.io.File

class PsiNavigationSupport private constructor() {
  /** A place in [file] at [offset]. */
  fun createNavigatable(project: Project, file: VirtualFile, offset: Int): Navigatable = FileOffset(project, file, offset)

  private data class FileOffset(val project: Project, val file: VirtualFile, val offset: Int) : Navigatable {
    override fun navigate(requestFocus: Boolean) {
      Desktop.getDesktop().open(File(file.path))
    }
  }

  companion object {
    private val instance = PsiNavigationSupport()

    @JvmStatic
    fun getInstance(): PsiNavigationSupport = instance
  }
}
