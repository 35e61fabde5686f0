package com.intellij.docker.splitApi

import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles each runtime event inside emit, so the flow waits for handleServerRuntimeEvent to return
 * before producing the next one.
 */
internal class ServerRuntimeCollector(private val manager: FrontendDockerServerRuntimesManager) : FlowCollector<DockerServerRuntimeEventDto> {
  override suspend fun emit(event: DockerServerRuntimeEventDto) {
    manager.handleServerRuntimeEvent(event)
  }
}
