package com.intellij.docker.runtimes.presentation

import com.intellij.docker.view.DockerRuntimeServiceViewContributor

/**
 * The node contributor of a runtime: containers, images, networks and volumes show their details
 * panel when selected, the Images group its pull field; every other runtime gets the plain contributor.
 */
internal fun serviceViewContributorOf(presentation: DockerRuntimePresentation): DockerRuntimeServiceViewContributor =
  if (presentation is DockerPhysicalRuntimePresentationInterface || presentation is DockerImagesGroupRuntimePresentationInterface) DockerRuntimeDetailsContributor(presentation)
  else DockerRuntimeServiceViewContributor(presentation)
