package com.intellij.docker.runtimes.presentation

/**
 * Presentation for docker networks, based on the [DockerPhysicalRuntimePresentationInterface].
 *
 * This interface is used to define the presentation for Docker network runtimes.
 */
interface DockerNetworkRuntimePresentationInterface : DockerPhysicalRuntimePresentationInterface {
  /**
   * Whether this network is predefined rather than user-created.
   */
  val isPredefined: Boolean
}
