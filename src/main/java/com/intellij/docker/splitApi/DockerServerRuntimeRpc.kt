/*
 * Declares the remote API through which a caller, scoped by project id, streams runtime events and
 * asks the other side to connect, disconnect, edit or delete a runtime connection by its id.
 * Callers obtain it through getInstance, which resolves the implementation from the platform RPC
 * provider.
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
interface DockerServerRuntimeRpc : RemoteApi<Unit> {
  suspend fun getServerRuntimeFlow(projectId: ProjectId): Flow<DockerServerRuntimeEventDto>

  suspend fun getOrCreateConnection(projectId: ProjectId, serverId: String): Boolean

  /**
   * Unlike the other methods, this takes the server id before the project id, so positional calls
   * must keep this order.
   */
  suspend fun getDockerServerRuntimeDisposalStatusFlow(serverId: String, projectId: ProjectId): Flow<Boolean>

  suspend fun connectToKnownDockerServers(projectId: ProjectId)

  suspend fun connect(projectId: ProjectId, runtimeId: String)

  suspend fun disconnect(projectId: ProjectId, runtimeId: String)

  suspend fun editConfiguration(projectId: ProjectId, runtimeId: String)

  suspend fun deleteConnection(projectId: ProjectId, runtimeId: String)

  companion object {
    suspend fun getInstance(): DockerServerRuntimeRpc = RemoteApiProviderService.resolve(remoteApiDescriptor<DockerServerRuntimeRpc>())
  }
}
