/*
 * Marker contract placing volumes among physical runtimes, adding no members.
 */
package com.intellij.docker.runtimes.presentation

interface DockerVolumeRuntimePresentationInterface : DockerPhysicalRuntimePresentationInterface
