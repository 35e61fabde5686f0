/*
 * Receives backend runtime status updates as DTOs, stores each converted status on the owning
 * presentation, then asks the service view to refresh that runtime's contributor.
 */
package com.intellij.docker.runtimes.presentation

import com.intellij.docker.splitApi.DockerStatusDto
import com.intellij.docker.splitApi.convertDtoToDockerStatus
import com.intellij.docker.view.DockerMainServiceViewContributor
import kotlinx.coroutines.flow.FlowCollector

internal class RuntimeStatusCollector(private val owner: DockerRuntimePresentation) : FlowCollector<DockerStatusDto> {
  override suspend fun emit(value: DockerStatusDto) {
    // The status is stored before the refresh so any redraw it triggers can already read the new
    // value.
    owner.backendRuntimeStatus.set(convertDtoToDockerStatus(value))
    DockerMainServiceViewContributor.refresh(owner.serviceViewContributor) {
      "runtime with id=${owner.uniqueId} got status from backend: $value"
    }
  }
}
