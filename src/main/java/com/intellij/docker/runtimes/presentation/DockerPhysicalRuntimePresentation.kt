package com.intellij.docker.runtimes.presentation

/**
 * This is an abstract class for the [DockerPhysicalRuntimePresentationInterface]
 */
abstract class DockerPhysicalRuntimePresentation : DockerRuntimePresentation(), DockerPhysicalRuntimePresentationInterface
