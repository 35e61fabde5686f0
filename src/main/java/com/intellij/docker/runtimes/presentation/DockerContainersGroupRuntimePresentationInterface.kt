package com.intellij.docker.runtimes.presentation

import com.intellij.docker.runtimes.presentation.api.DockerGroupRuntimePresentationInterface

/**
 * Group of docker containers.
 */
interface DockerContainersGroupRuntimePresentationInterface : DockerGroupRuntimePresentationInterface
