package com.intellij.docker.runtimes.presentation

import com.intellij.docker.runtimes.presentation.api.DockerParentRuntimePresentationInterface

/**
 * A compose application: its children are its services.
 */
interface ComposeApplicationRuntimePresentationInterface : DockerParentRuntimePresentationInterface {
  /**
   * False once the application is gone from the backend.
   */
  val isValidRuntime: Boolean

  val isAllServicesRunning: Boolean

  suspend fun startAllServices()
}
