/*
 * Backend side of the deferred-runtime RPC: each call resolves the string id through the runtimes
 * manager and acts only when it names a deferred runtime, so a stale or wrong id stops nothing and
 * streams empty flows.
 */
package com.intellij.docker.runtimes.rpc

import com.intellij.docker.runtimes.DockerDeferredRuntime
import com.intellij.docker.runtimes.DockerServerRuntimesManager
import com.intellij.docker.splitApi.DockerDeferredRuntimeRpc
import com.intellij.docker.splitApi.DockerJobStatusDto
import com.intellij.docker.splitApi.DockerStatusDto
import com.intellij.docker.splitApi.convertDockerStatusToDto
import com.intellij.platform.project.ProjectId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map

internal class BackendDockerDeferredRuntimeRpc : DockerDeferredRuntimeRpc {
  private val manager: DockerServerRuntimesManager
    get() = DockerServerRuntimesManager.getInstance()

  /**
   * Null both for an unknown id and for a runtime of another kind.
   */
  private fun deployment(runtimeId: String) = manager.findRuntime(runtimeId) as? DockerDeferredRuntime<*>

  /** Cancels the deployment's job; the deployer prints that the user interrupted it. */
  override suspend fun stop(runtimeId: String, projectId: ProjectId) {
    deployment(runtimeId)?.run { job.cancel() }
  }

  /**
   * Each status emission is converted to its DTO for transfer; a missing deployment yields a flow
   * that completes at once.
   */
  override suspend fun getStatusFlow(runtimeId: String, parentServerRuntimeId: String, projectId: ProjectId): Flow<DockerStatusDto> =
    deployment(runtimeId)?.status?.map(::convertDockerStatusToDto) ?: emptyFlow()

  override suspend fun getJobStatusFlow(runtimeId: String, projectId: ProjectId): Flow<DockerJobStatusDto> =
    deployment(runtimeId)?.jobStatus ?: emptyFlow()
}
