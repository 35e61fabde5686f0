/*
 * Hides where Docker runtime presentations come from behind a single query that returns a list.
 */
package com.intellij.docker.splitApi

import com.intellij.docker.runtimes.presentation.api.DockerRuntimePresentationInterface

interface DockerServerRuntimesManagerInterface {
  fun getRuntimePresentations(): List<DockerRuntimePresentationInterface>
}
