/*
 * Declares an RPC contract to stop a runtime and to stream its status and its job status, each
 * call addressed by runtime id and ProjectId. Callers get the remote implementation from
 * getInstance, which resolves it through RemoteApiProviderService.
 */
package com.intellij.docker.splitApi

import com.intellij.platform.project.ProjectId
import com.intellij.platform.rpc.RemoteApiProviderService
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.remoteApiDescriptor
import kotlinx.coroutines.flow.Flow
import org.jetbrains.annotations.ApiStatus

@Rpc
@ApiStatus.Internal
interface DockerDeferredRuntimeRpc : RemoteApi<Unit> {

  suspend fun stop(runtimeId: String, projectId: ProjectId)

  /**
   * Unlike the other calls, this one also needs the id of the parent server runtime.
   */
  suspend fun getStatusFlow(runtimeId: String, parentServerRuntimeId: String, projectId: ProjectId): Flow<DockerStatusDto>

  suspend fun getJobStatusFlow(runtimeId: String, projectId: ProjectId): Flow<DockerJobStatusDto>

  companion object {
    suspend fun getInstance(): DockerDeferredRuntimeRpc {
      return RemoteApiProviderService.resolve(remoteApiDescriptor<DockerDeferredRuntimeRpc>())
    }
  }
}
