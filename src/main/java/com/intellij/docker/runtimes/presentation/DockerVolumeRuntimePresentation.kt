/*
 * Abstract base joining physical runtime presentation with the volume contract.
 */
package com.intellij.docker.runtimes.presentation

abstract class DockerVolumeRuntimePresentation : DockerPhysicalRuntimePresentation(), DockerVolumeRuntimePresentationInterface
