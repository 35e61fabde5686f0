/*
 * Serves the frontend's registry calls on the backend: node ids arrive as paths under the registry
 * id, are stripped back to repository or tag names, and are read over HTTP on the IO dispatcher.
 * Dialogs run on the EDT and only accepted values reach the manager; a pull goes through
 * withEngine to a server from the runtimes manager.
 */
package com.intellij.docker.registry

import com.intellij.docker.registry.DockerRegistryManager.Companion.namespaceOf
import com.intellij.docker.runtimes.DockerServerRuntimesManager
import com.intellij.docker.runtimes.rpc.withEngine
import com.intellij.docker.splitApi.registry.DockerRegistryApi
import com.intellij.docker.splitApi.registry.DockerRegistryEventDto
import com.intellij.docker.splitApi.registry.DockerRegistryNamespaceDto
import com.intellij.docker.splitApi.registry.DockerRegistryRepositoryDto
import com.intellij.docker.splitApi.registry.DockerRegistryTagDto
import com.intellij.ide.rpc.ComponentDirectTransferId
import com.intellij.openapi.application.EDT
import com.intellij.platform.project.ProjectId
import com.intellij.platform.project.findProjectOrNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext

/**
 * A getter, so each use looks the service up again.
 */
private val manager: DockerRegistryManager
  get() = DockerRegistryManager.getInstance()

/**
 * The backend of the Docker Registry nodes: registries from [DockerRegistryManager], their contents
 * read on the IO dispatcher, add and edit through [DockerRegistryDialog], pull into a Docker server.
 */
internal class BackendDockerRegistryApi : DockerRegistryApi {
  override suspend fun getDockerRegistryFlow(): Flow<DockerRegistryEventDto> = manager.registryFlow()

  // Each namespace appears once: repositories "a/web", "a/db" and "tool" give "a" and "library",
  // with ids "reg/a" and "reg/library".
  override suspend fun getDockerNamespaces(id: String): List<DockerRegistryNamespaceDto> =
    repositories(id).map(::namespaceOf).distinct().sorted().map { DockerRegistryNamespaceDto("$id/$it", it) }

  // The namespace id is stripped back to its name and compared, so "reg/a" keeps "a/db" and
  // "a/web", shown as "db" and "web"; a top-level "tool" falls under "reg/library".
  override suspend fun getDockerRepositories(id: String, namespaceId: String): List<DockerRegistryRepositoryDto> =
    repositories(id).filter { namespaceOf(it) == namespaceId.removePrefix("$id/") }.sorted()
      .map { DockerRegistryRepositoryDto("$id/$it", it.substringAfterLast('/')) }

  // An unknown registry yields no tags rather than an error; a repository id "reg/a/web" requests
  // "/v2/a/web/tags/list" and tag "1.0" gets the id "reg/a/web:1.0".
  override suspend fun getDockerTags(id: String, namespaceId: String, repoId: String): List<DockerRegistryTagDto> {
    val registry = manager.findRegistry(id) ?: return emptyList()
    return withContext(Dispatchers.IO) { manager.tags(registry, repoId.removePrefix("$id/")) }.map { DockerRegistryTagDto("$repoId:$it", it) }
  }

  // A non-200 answer throws IOException from the manager, and it propagates out of the listing
  // calls.
  private suspend fun repositories(id: String): List<String> {
    val registry = manager.findRegistry(id) ?: return emptyList()
    return withContext(Dispatchers.IO) { manager.repositories(registry) }
  }

  override suspend fun removeRegistry(id: String) = manager.removeRegistry(id)

  override suspend fun removeRegistries(ids: List<String>) = ids.forEach { manager.removeRegistry(it) }

  // Both panel lookups return null, so registry nodes show no panel.
  override suspend fun getTagNodePanelId(registryId: String, tagId: String): ComponentDirectTransferId? = null

  override suspend fun getRepositoryNodePanelId(registryId: String, repoId: String): ComponentDirectTransferId? = null

  override suspend fun refreshRegistry(id: String, projectId: ProjectId) = manager.refreshRegistry(id, projectId)

  // The dialog starts empty; cancel returns before anything is added.
  override suspend fun addRegistry(projectId: ProjectId) {
    val dialog = showDialog(projectId, "", "", "") ?: return
    manager.addRegistry(dialog.name, dialog.address, dialog.username)
  }

  // A registry removed in the meantime ends the edit silently; the change goes through
  // changeRegistry, which also emits a refresh.
  override suspend fun editRegistry(projectId: ProjectId, registryId: String) {
    val registry = manager.findRegistry(registryId) ?: return
    val dialog = showDialog(projectId, registry.name, registry.address, registry.username) ?: return
    manager.changeRegistry(registryId, dialog.name, dialog.address, dialog.username, projectId)
  }

  // The modal dialog is built and shown on the EDT; an id with no open project gives a null
  // project, and cancel gives null.
  private suspend fun showDialog(projectId: ProjectId, name: String, address: String, username: String): DockerRegistryDialog? =
    withContext(Dispatchers.EDT) { DockerRegistryDialog(projectId.findProjectOrNull(), name, address, username).takeIf { it.showAndGet() } }

  /** The number of Docker servers, again on every server event. */
  override suspend fun getDockerServerCountFlow(): Flow<Int> {
    val runtimes = DockerServerRuntimesManager.getInstance()
    // onStart emits the current count before any event arrives, and distinctUntilChanged drops
    // events that leave the count unchanged.
    return runtimes.serverRuntimeFlow().map { runtimes.servers.size }.onStart { emit(runtimes.servers.size) }.distinctUntilChanged()
  }

  /**
   * Pulls the tag, or every tag of the repository, into the first connected Docker server (the
   * first server, connected now, when none is); the image then shows in the server's Images group.
   */
  override suspend fun pullActionPerformed(projectId: ProjectId, nodeId: String, registryId: String) {
    val registry = manager.findRegistry(registryId) ?: return
    val runtimes = DockerServerRuntimesManager.getInstance()
    // A server counts as connected when it has an agent; the fallback server is connected before
    // withEngine runs, and with no servers nothing is pulled.
    val server = runtimes.servers.firstOrNull { it.agent != null } ?: runtimes.servers.firstOrNull()?.also { runtimes.connect(it) } ?: return
    val path = nodeId.removePrefix("$registryId/")
    withEngine(server, projectId) { client ->
      val images = if (':' in path) listOf(path) else manager.tags(registry, path).map { "$path:$it" }
      for (image in images) {
        // Splitting at the last ':' gives repository and tag; address "localhost:5000" pulls
        // "localhost:5000/a/web" with tag "1.0", one image after another.
        client.pullImageCmd(DockerRegistryManager.imageName(registry, image.substringBeforeLast(':'))).withTag(image.substringAfterLast(':')).start().awaitCompletion()
      }
    }
  }
}
