// Stand-in for the IDE platform: an element of a parsed file, and the file.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface PsiElement {
  val project: Project
  val containingFile: PsiFile
  val textOffset: Int
}

interface PsiFile : PsiElement {
  val virtualFile: VirtualFile
}
