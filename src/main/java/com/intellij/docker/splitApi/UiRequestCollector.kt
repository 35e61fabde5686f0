/*
 * Passes each UI update request to the manager's handleUiRequest inside emit, so the flow waits
 * for it to return before sending the next request.
 */
package com.intellij.docker.splitApi

import kotlinx.coroutines.flow.FlowCollector

internal class UiRequestCollector(private val manager: FrontendDockerServerRuntimesManager) : FlowCollector<DockerUiUpdateRequestDto> {
  override suspend fun emit(uiRequest: DockerUiUpdateRequestDto) {
    manager.handleUiRequest(uiRequest)
  }
}
