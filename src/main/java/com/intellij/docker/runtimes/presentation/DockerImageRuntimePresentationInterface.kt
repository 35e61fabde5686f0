package com.intellij.docker.runtimes.presentation

/**
 * This interface is used to define presentations for docker images.
 */
interface DockerImageRuntimePresentationInterface : DockerPhysicalRuntimePresentationInterface
