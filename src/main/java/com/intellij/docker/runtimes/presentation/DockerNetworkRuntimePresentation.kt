package com.intellij.docker.runtimes.presentation

/**
 * Presentation for docker networks, based on the [DockerPhysicalRuntimePresentation].
 *
 * This abstract class is used to define the presentation for Docker network runtimes.
 */
abstract class DockerNetworkRuntimePresentation : DockerPhysicalRuntimePresentation(), DockerNetworkRuntimePresentationInterface
