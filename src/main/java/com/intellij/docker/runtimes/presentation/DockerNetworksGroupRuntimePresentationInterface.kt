package com.intellij.docker.runtimes.presentation

import com.intellij.docker.runtimes.presentation.api.DockerGroupRuntimePresentationInterface

/**
 * This interface represent a group of networks that exists on a runtime
 */
interface DockerNetworksGroupRuntimePresentationInterface : DockerGroupRuntimePresentationInterface {
  /**
   * Suspends while the network is created, so callers need a coroutine.
   */
  suspend fun createNetwork()
}
