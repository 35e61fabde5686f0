/*
 * Declares a suspend remote call that creates a volume for a group id within a project. Callers
 * get an implementation only through getInstance.
 */
package com.intellij.docker.splitApi

import com.intellij.platform.project.ProjectId
import com.intellij.platform.rpc.RemoteApiProviderService
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.remoteApiDescriptor
import kotlin.Unit
import org.jetbrains.annotations.ApiStatus

@Rpc
@ApiStatus.Internal
interface DockerVolumesGroupRpc : RemoteApi<Unit> {
  suspend fun createVolume(groupId: String, projectId: ProjectId)

  companion object {
    // Resolves the implementation from RemoteApiProviderService using this interface's descriptor.
    suspend fun getInstance(): DockerVolumesGroupRpc {
      return RemoteApiProviderService.resolve(remoteApiDescriptor<DockerVolumesGroupRpc>())
    }
  }
}
