package com.intellij.docker.runtimes

import com.intellij.ide.util.PsiNavigationSupport
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable

/** Where a runtime came from, for the user to go to. */
interface DockerRuntimeNavigatable : Navigatable

/** The file a runtime was deployed from, looked up when the user goes there; nothing happens when it is gone. */
class DockerRuntimeVirtualFileNavigatable(private val project: Project, private val file: () -> VirtualFile?) : DockerRuntimeNavigatable {
  override fun navigate(requestFocus: Boolean) {
    file()?.let { PsiNavigationSupport.getInstance().createNavigatable(project, it, 0).navigate(requestFocus) }
  }
}
