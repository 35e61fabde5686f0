/*
 * Requires image presentation implementations to build their header as a Scaffold.SimpleSegment
 * from the given scaffold.
 */
package com.intellij.docker.runtimes.presentation

import com.intellij.docker.ui.scaffold.Scaffold

interface DockerImageRuntimeImplPresentationInterface : DockerImageRuntimePresentationInterface {
  override fun getHeaderComponent(scaffold: Scaffold): Scaffold.SimpleSegment
}
