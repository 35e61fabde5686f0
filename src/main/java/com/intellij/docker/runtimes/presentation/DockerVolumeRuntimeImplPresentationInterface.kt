/*
 * Extends the volume contract with inspected volume data and narrows the header component to a
 * Scaffold.SimpleSegment.
 */
package com.intellij.docker.runtimes.presentation

import com.github.dockerjava.api.command.InspectVolumeResponse
import com.intellij.docker.ui.scaffold.Scaffold

interface DockerVolumeRuntimeImplPresentationInterface : DockerVolumeRuntimePresentationInterface {
  val volume: InspectVolumeResponse

  override fun getHeaderComponent(scaffold: Scaffold): Scaffold.SimpleSegment
}
