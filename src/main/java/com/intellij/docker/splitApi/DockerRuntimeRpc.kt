/*
 * Declares an RPC contract with a single suspend prune call that takes a runtime id and a project
 * id. getInstance resolves a client through the platform remote API provider and this interface's
 * descriptor.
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
interface DockerRuntimeRpc: RemoteApi<Unit> {
  suspend fun prune(runtimeId: String, projectId: ProjectId)

  companion object {
    suspend fun getInstance(): DockerRuntimeRpc {
      return RemoteApiProviderService.resolve(remoteApiDescriptor<DockerRuntimeRpc>())
    }
  }
}
