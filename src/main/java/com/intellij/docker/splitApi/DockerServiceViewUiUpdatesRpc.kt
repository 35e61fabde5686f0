/*
 * Declares an RPC contract scoped to a project. It offers flows of runtime status and of UI update
 * requests, fetching and disposing a details presentation for a runtime, and deleting several
 * runtimes at once. getInstance resolves an implementation through RemoteApiProviderService, using
 * the descriptor for this interface.
 */
package com.intellij.docker.splitApi

import com.intellij.ide.rpc.ComponentDirectTransferId
import com.intellij.platform.project.ProjectId
import com.intellij.platform.rpc.RemoteApiProviderService
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.remoteApiDescriptor
import kotlinx.coroutines.flow.Flow
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@Rpc
interface DockerServiceViewUiUpdatesRpc: RemoteApi<Unit> {
  suspend fun getRuntimeStatusFlow(runtimeId: String, projectId: ProjectId): Flow<DockerStatusDto>

  suspend fun getUiRequestsFlow(projectId: ProjectId): Flow<DockerUiUpdateRequestDto>

  /**
   * The result is nullable, so callers must handle the case where no transfer id is returned.
   */
  suspend fun getDetailsPresentation(runtimeId: String, projectId: ProjectId): ComponentDirectTransferId?

  suspend fun disposeDetailsPresentation(runtimeId: String, projectId: ProjectId)

  /**
   * All the ids are sent together as one argument in a single call.
   */
  suspend fun deleteRuntimes(runtimeIds: List<String>, projectId: ProjectId)

  companion object {
    suspend fun getInstance(): DockerServiceViewUiUpdatesRpc =
      RemoteApiProviderService.resolve(remoteApiDescriptor<DockerServiceViewUiUpdatesRpc>())
  }
}
