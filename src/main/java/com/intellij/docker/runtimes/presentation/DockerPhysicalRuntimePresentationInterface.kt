package com.intellij.docker.runtimes.presentation

import com.intellij.docker.runtimes.presentation.api.DockerRuntimePresentationInterface

/**
 * This interface is used to define presentations for physical Docker runtimes.
 * It extends [DockerRuntimePresentationInterface].
 */
interface DockerPhysicalRuntimePresentationInterface : DockerRuntimePresentationInterface
