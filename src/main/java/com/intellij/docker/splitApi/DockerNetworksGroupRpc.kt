/*
 * Declares an RPC contract with a single suspend call that creates a network for a group id within
 * a project. getInstance resolves a client through the platform remote API provider, using the
 * descriptor generated for this interface.
 */
package com.intellij.docker.splitApi

import com.intellij.platform.project.ProjectId
import com.intellij.platform.rpc.RemoteApiProviderService
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.remoteApiDescriptor
import kotlin.Unit
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@Rpc
interface DockerNetworksGroupRpc : RemoteApi<Unit> {
  suspend fun createNetwork(groupId: String, projectId: ProjectId)

  companion object {
    suspend fun getInstance(): DockerNetworksGroupRpc {
      return RemoteApiProviderService.resolve(remoteApiDescriptor<DockerNetworksGroupRpc>())
    }
  }
}
