/*
 * Subscribes a runtime presentation to its backend status stream, keyed by its unique id and
 * project id, and feeds each update to RuntimeStatusCollector.
 */
package com.intellij.docker.runtimes.presentation

import com.intellij.docker.splitApi.DockerServiceViewUiUpdatesRpc
import com.intellij.platform.project.projectId

internal class RuntimeStatusSubscription(private val owner: DockerRuntimePresentation) {
  /**
   * Suspends while the flow is collected, so it returns only when the flow completes, fails or the
   * calling coroutine is cancelled.
   */
  suspend operator fun invoke() {
    DockerServiceViewUiUpdatesRpc.getInstance()
      .getRuntimeStatusFlow(owner.uniqueId.toString(), owner.project.projectId())
      .collect(RuntimeStatusCollector(owner))
  }
}
