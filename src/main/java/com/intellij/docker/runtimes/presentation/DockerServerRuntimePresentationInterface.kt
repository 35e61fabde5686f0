/*
 * Presentation contract for a Docker server node: connection state derived from its status,
 * suspending connect and disconnect actions, and UI actions that must run on the event dispatch
 * thread.
 */
package com.intellij.docker.runtimes.presentation

import com.intellij.docker.DockerServerStatus
import com.intellij.docker.runtimes.presentation.api.DockerParentRuntimePresentationInterface
import com.intellij.docker.runtimes.presentation.api.DockerRuntimePresentationInterface
import com.intellij.util.concurrency.annotations.RequiresEdt

interface DockerServerRuntimePresentationInterface : DockerRuntimePresentationInterface, DockerParentRuntimePresentationInterface {
  /**
   * Indicates whether this server is connected or not.
   */
  val isConnected: Boolean
    get() = status is DockerServerStatus.Connected

  /**
   * Suspending, so it must be called from a coroutine, not directly from UI code.
   */
  suspend fun connect()
  suspend fun disconnect()

  @RequiresEdt
  fun editConfiguration()

  @RequiresEdt
  fun deleteConnection()

  @RequiresEdt
  fun navigateToImages()
}
