package com.intellij.docker.runtimes.presentation

/**
 * Abstract presentation of a docker image.
 */
abstract class DockerImageRuntimePresentation : DockerPhysicalRuntimePresentation(), DockerImageRuntimePresentationInterface
