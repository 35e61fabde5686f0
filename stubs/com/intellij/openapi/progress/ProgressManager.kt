// Stand-in for the IDE platform: runs a task under a progress title, here in the caller's thread.
package com.intellij.openapi.progress

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ThrowableComputable

class ProgressManager private constructor() {
  fun <T, E : Exception> runProcessWithProgressSynchronously(
    process: ThrowableComputable<T, E>,
    title: String,
    canBeCanceled: Boolean,
    project: Project?,
  ): T = process.compute()

  companion object {
    private val instance = ProgressManager()

    @JvmStatic
    fun getInstance(): ProgressManager = instance
  }
}
