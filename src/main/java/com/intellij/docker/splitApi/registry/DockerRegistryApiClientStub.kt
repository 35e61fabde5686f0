/*
 * Implements DockerRegistryApi by forwarding every call to one invocationHandler. Each call passes
 * the method name as a string and the arguments as an array in declaration order. Results come
 * back as Any? and are cast unchecked, so for generic lists and flows a wrong element type
 * surfaces only later, when the value is used. Unit methods discard whatever the handler returns.
 */
package com.intellij.docker.splitApi.registry

import com.intellij.ide.rpc.ComponentDirectTransferId
import com.intellij.platform.project.ProjectId
import kotlinx.coroutines.flow.Flow
import org.jetbrains.annotations.ApiStatus

/**
 * The handler must dispatch on the exact name strings below, so renaming a method without its
 * string breaks routing.
 */
@ApiStatus.Internal
class DockerRegistryApiClientStub(
  val invocationHandler: suspend (method: String, args: Array<Any?>) -> Any?,
) : DockerRegistryApi {

  override suspend fun getDockerRegistryFlow(): Flow<DockerRegistryEventDto> {
    // With no arguments, an empty array is still passed rather than null.
    return invocationHandler("getDockerRegistryFlow", arrayOf<Any?>()) as Flow<DockerRegistryEventDto>
  }

  override suspend fun getDockerNamespaces(id: String): List<DockerRegistryNamespaceDto> {
    return invocationHandler("getDockerNamespaces", arrayOf<Any?>(id)) as List<DockerRegistryNamespaceDto>
  }

  override suspend fun getDockerRepositories(
    id: String, namespaceId: String,
  ): List<DockerRegistryRepositoryDto> {
    return invocationHandler("getDockerRepositories", arrayOf<Any?>(id, namespaceId)) as List<DockerRegistryRepositoryDto>
  }

  override suspend fun getDockerTags(
    id: String, namespaceId: String, repoId: String,
  ): List<DockerRegistryTagDto> {
    return invocationHandler("getDockerTags", arrayOf<Any?>(id, namespaceId, repoId)) as List<DockerRegistryTagDto>
  }

  override suspend fun removeRegistry(id: String) {
    invocationHandler("removeRegistry", arrayOf<Any?>(id))
  }

  override suspend fun removeRegistries(ids: List<String>) {
    // The whole ids list travels as one array element and is not spread.
    invocationHandler("removeRegistries", arrayOf<Any?>(ids))
  }

  override suspend fun getTagNodePanelId(
    registryId: String, tagId: String,
  ): ComponentDirectTransferId? {
    // A null from the handler passes through this nullable cast, but any non-null value must be a
    // ComponentDirectTransferId.
    return invocationHandler("getTagNodePanelId", arrayOf<Any?>(registryId, tagId)) as ComponentDirectTransferId?
  }

  override suspend fun getRepositoryNodePanelId(
    registryId: String, repoId: String,
  ): ComponentDirectTransferId? {
    return invocationHandler("getRepositoryNodePanelId", arrayOf<Any?>(registryId, repoId)) as ComponentDirectTransferId?
  }

  override suspend fun refreshRegistry(id: String, projectId: ProjectId) {
    // Here id comes before projectId, while editRegistry puts projectId first, and the handler
    // must match each order.
    invocationHandler("refreshRegistry", arrayOf<Any?>(id, projectId))
  }

  override suspend fun addRegistry(projectId: ProjectId) {
    invocationHandler("addRegistry", arrayOf<Any?>(projectId))
  }

  override suspend fun editRegistry(projectId: ProjectId, registryId: String) {
    invocationHandler("editRegistry", arrayOf<Any?>(projectId, registryId))
  }

  override suspend fun getDockerServerCountFlow(): Flow<Int> {
    return invocationHandler("getDockerServerCountFlow", arrayOf<Any?>()) as Flow<Int>
  }

  override suspend fun pullActionPerformed(projectId: ProjectId, nodeId: String, registryId: String) {
    invocationHandler("pullActionPerformed", arrayOf<Any?>(projectId, nodeId, registryId))
  }
}
