/*
 * Backend implementations of the connection, service-view and tree-filter RPCs, each working
 * through the DockerServerRuntimesManager instance. Requests name servers by string id, and an
 * unknown id turns the call into a no-op, a false answer or an already-disposed flow. Dialogs run
 * on the EDT while manager calls run in the caller's coroutine, and filter changes update the
 * shared state flow before asking the manager to refresh all.
 */
package com.intellij.docker.runtimes.rpc

import com.intellij.docker.DockerServerStatus
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerConnectionDialog
import com.intellij.docker.runtimes.DockerServerRuntimesManager
import com.intellij.openapi.application.EDT
import com.intellij.platform.project.findProjectOrNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.intellij.docker.splitApi.DockerMainServiceViewContributorRpc
import com.intellij.docker.splitApi.DockerServerRuntimeEventDto
import com.intellij.docker.splitApi.DockerServerRuntimeRpc
import com.intellij.docker.splitApi.DockerTreeFilterRpc
import com.intellij.docker.splitApi.DockerTreeFilterState
import com.intellij.platform.project.ProjectId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.update

/**
 * A getter rather than a stored value, so each access fetches the manager instance anew.
 */
private val manager: DockerServerRuntimesManager
  get() = DockerServerRuntimesManager.getInstance()

/** The engine a new default connection uses: `DOCKER_HOST`, else the local socket. */
internal fun defaultEngineUrl(): String = System.getenv("DOCKER_HOST") ?: "unix:///var/run/docker.sock"

internal class BackendDockerMainServiceViewContributorRpc : DockerMainServiceViewContributorRpc {
  override suspend fun addDefaultServerAfterServiceViewOpeningIfNeeded() {
    // Only an empty server list gets a default connection, so opening the view again adds no
    // second default once any server exists.
    if (manager.servers.isEmpty()) manager.addServer(DockerBundle.message("connection.default.name"), defaultEngineUrl())
  }

  override suspend fun connectToKnownDockerServers(projectId: ProjectId) {
    // A server without an agent is taken as not connected; servers that have one are left alone.
    manager.servers.filter { it.agent == null }.forEach { manager.connect(it) }
  }
}

internal class BackendDockerServerRuntimeRpc : DockerServerRuntimeRpc {
  override suspend fun getServerRuntimeFlow(projectId: ProjectId): Flow<DockerServerRuntimeEventDto> = manager.serverRuntimeFlow()

  override suspend fun getOrCreateConnection(projectId: ProjectId, serverId: String): Boolean {
    val server = manager.findServer(serverId) ?: return false
    if (server.agent == null) manager.connect(server)
    // Reads the status right after connect returns, so this is true only if the server already
    // reports Connected by then.
    return server.status.value == DockerServerStatus.Connected
  }

  /**
   * An unknown server reports disposed at once, so a frontend waiting on its disposal stops
   * waiting.
   */
  override suspend fun getDockerServerRuntimeDisposalStatusFlow(serverId: String, projectId: ProjectId): Flow<Boolean> =
    manager.findServer(serverId)?.isDisposed ?: flowOf(true)

  /**
   * Delegates to a new contributor instance, which holds no state, so both RPCs behave the same.
   */
  override suspend fun connectToKnownDockerServers(projectId: ProjectId) = BackendDockerMainServiceViewContributorRpc().connectToKnownDockerServers(projectId)

  override suspend fun connect(projectId: ProjectId, runtimeId: String) {
    manager.findServer(runtimeId)?.let { manager.connect(it) }
  }

  override suspend fun disconnect(projectId: ProjectId, runtimeId: String) {
    manager.findServer(runtimeId)?.let { manager.disconnect(it) }
  }

  /** OK renames the connection and connects again, to the new URL. */
  override suspend fun editConfiguration(projectId: ProjectId, runtimeId: String) {
    val server = manager.findServer(runtimeId) ?: return
    // The dialog is built and shown on the EDT; Cancel makes takeIf yield null and the method
    // returns with nothing changed.
    val dialog = withContext(Dispatchers.EDT) {
      DockerConnectionDialog(projectId.findProjectOrNull(), server.name, server.engineUrl).takeIf { it.showAndGet() }
    } ?: return
    manager.changeServer(server, dialog.name, dialog.engineUrl)
    manager.connect(server)
  }

  override suspend fun deleteConnection(projectId: ProjectId, runtimeId: String) {
    manager.findServer(runtimeId)?.let { manager.removeServer(it) }
  }
}

internal class BackendDockerTreeFilterRpc : DockerTreeFilterRpc {
  override fun getTreeFilterState(): Flow<DockerTreeFilterState> = manager.filter

  override suspend fun setStoppedContainersHidden(value: Boolean) = change { it.copy(stoppedContainersHidden = value) }

  override suspend fun setDevcontainersNodeHidden(value: Boolean) = change { it.copy(devcontainersNodeHidden = value) }

  override suspend fun setUntaggedImagesHidden(value: Boolean) = change { it.copy(untaggedImagesHidden = value) }

  private fun change(function: (DockerTreeFilterState) -> DockerTreeFilterState) {
    // The state is updated first so that the refresh reads the new filter values.
    manager.filter.update(function)
    manager.refreshAll()
  }
}
