/*
 * Extends the network presentation contract with the docker-java Network model and a header
 * segment built from a scaffold.
 */
package com.intellij.docker.runtimes.presentation

import com.github.dockerjava.api.model.Network
import com.intellij.docker.ui.scaffold.Scaffold

interface DockerNetworkRuntimeImplPresentationInterface : DockerNetworkRuntimePresentationInterface {

  val network: Network

  override fun getHeaderComponent(scaffold: Scaffold): Scaffold.SimpleSegment
}
