/*
 * Declares the remote interface for the two Docker service-view contributor operations and
 * resolves an implementation of it through RemoteApiProviderService, using the descriptor for this
 * interface.
 */
package com.intellij.docker.splitApi

import com.intellij.platform.project.ProjectId
import com.intellij.platform.rpc.RemoteApiProviderService
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.remoteApiDescriptor
import org.jetbrains.annotations.ApiStatus

/**
 * RPC interface for the Docker main service view contributor operations.
 */
@ApiStatus.Internal
@Rpc
interface DockerMainServiceViewContributorRpc : RemoteApi<Unit> {
  suspend fun addDefaultServerAfterServiceViewOpeningIfNeeded()
  suspend fun connectToKnownDockerServers(projectId: ProjectId)

  companion object {
    // Suspends while the provider service resolves an implementation; callers then invoke either
    // operation on the returned object.
    suspend fun getInstance(): DockerMainServiceViewContributorRpc {
      return RemoteApiProviderService.resolve(
        remoteApiDescriptor<DockerMainServiceViewContributorRpc>()
      )
    }
  }
}
