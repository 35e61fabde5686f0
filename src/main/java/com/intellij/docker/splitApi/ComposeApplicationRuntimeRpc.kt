/*
 * Declares a remote API with one suspending call, startAllServices, which takes a runtime id and a
 * project id.
 */
package com.intellij.docker.splitApi

import com.intellij.platform.project.ProjectId
import com.intellij.platform.rpc.RemoteApiProviderService
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.remoteApiDescriptor
import org.jetbrains.annotations.ApiStatus

@Rpc
@ApiStatus.Internal
interface ComposeApplicationRuntimeRpc : RemoteApi<Unit> {

  suspend fun startAllServices(runtimeId: String, projectId: ProjectId)

  companion object {
    suspend fun getInstance(): ComposeApplicationRuntimeRpc {
      // Resolves an implementation through RemoteApiProviderService, using the descriptor
      // registered for this interface.
      return RemoteApiProviderService.resolve(remoteApiDescriptor<ComposeApplicationRuntimeRpc>())
    }
  }
}
