package com.intellij.docker.splitApi

import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles each runtime inside emit, so the flow waits for handleServerRuntime to return before
 * producing the next one.
 */
internal class ServerRuntimeCollector(private val manager: FrontendDockerServerRuntimesManager) : FlowCollector<DockerServerRuntimeDto> {
  override suspend fun emit(serverRuntime: DockerServerRuntimeDto) {
    manager.handleServerRuntime(serverRuntime)
  }
}
