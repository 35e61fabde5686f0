/*
 * Declares the RPC contract for browsing and managing Docker registries. Read calls walk a
 * hierarchy by ids: namespaces need a registry id, repositories also need a namespace id, and tags
 * need all three. Actions that touch the IDE take a ProjectId, and two methods return Flows of
 * registry events and of the server count. Implementations are obtained through getInstance.
 */
package com.intellij.docker.splitApi.registry

import com.intellij.ide.rpc.ComponentDirectTransferId
import com.intellij.platform.project.ProjectId
import com.intellij.platform.rpc.RemoteApiProviderService
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.remoteApiDescriptor
import kotlinx.coroutines.flow.Flow
import org.jetbrains.annotations.ApiStatus
import kotlin.jvm.JvmStatic

@ApiStatus.Internal
@Rpc
interface DockerRegistryApi : RemoteApi<Unit> {
  suspend fun getDockerRegistryFlow(): Flow<DockerRegistryEventDto>
  suspend fun getDockerNamespaces(id: String): List<DockerRegistryNamespaceDto>
  suspend fun getDockerRepositories(id: String, namespaceId: String): List<DockerRegistryRepositoryDto>
  suspend fun getDockerTags(id: String, namespaceId: String, repoId: String): List<DockerRegistryTagDto>
  suspend fun removeRegistry(id: String)
  suspend fun removeRegistries(ids: List<String>)
  suspend fun getTagNodePanelId(registryId: String, tagId: String): ComponentDirectTransferId?
  suspend fun getRepositoryNodePanelId(registryId: String, repoId: String): ComponentDirectTransferId?
  suspend fun refreshRegistry(id: String, projectId: ProjectId)
  suspend fun addRegistry(projectId: ProjectId)
  suspend fun editRegistry(projectId: ProjectId, registryId: String)
  suspend fun getDockerServerCountFlow(): Flow<Int>
  suspend fun pullActionPerformed(projectId: ProjectId, nodeId: String, registryId: String)

  companion object {
    // Resolution goes through RemoteApiProviderService with this interface's descriptor and
    // suspends, so it must be called from a coroutine.
    @JvmStatic
    suspend fun getInstance(): DockerRegistryApi = RemoteApiProviderService.resolve(remoteApiDescriptor<DockerRegistryApi>())
  }
}
