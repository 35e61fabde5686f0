// Stand-in for the IDE platform: the local file system's virtual files.
package com.intellij.openapi.vfs

import java.io.File

class LocalFileSystem {
  fun findFileByIoFile(file: File): VirtualFile? = if (file.exists()) VirtualFile(file) else null

  companion object {
    private val INSTANCE = LocalFileSystem()

    fun getInstance(): LocalFileSystem = INSTANCE
  }
}
