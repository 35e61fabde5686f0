/*
 * Group node contract for volumes whose only addition is a suspending creation action.
 */
package com.intellij.docker.runtimes.presentation

import com.intellij.docker.runtimes.presentation.api.DockerGroupRuntimePresentationInterface

interface DockerVolumesGroupRuntimePresentationInterface : DockerGroupRuntimePresentationInterface {
  suspend fun createVolume()
}
