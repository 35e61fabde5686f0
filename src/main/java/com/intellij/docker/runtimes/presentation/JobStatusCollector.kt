/*
 * Writes each job status from the backend flow into the presentation's jobStatus, so isActive
 * reflects the latest emission.
 */
package com.intellij.docker.runtimes.presentation

import com.intellij.docker.splitApi.DockerJobStatusDto
import kotlinx.coroutines.flow.FlowCollector

internal class JobStatusCollector(private val presentation: DockerDeferredRuntimePresentation) : FlowCollector<DockerJobStatusDto> {
  override suspend fun emit(value: DockerJobStatusDto) {
    presentation.jobStatus = value
  }
}
