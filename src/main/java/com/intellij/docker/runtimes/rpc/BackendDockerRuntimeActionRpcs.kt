/*
 * Backend actions that change the Docker engine: pruning, creating networks and volumes, and
 * starting a compose application's stopped containers. Each resolves its runtime by id, finds the
 * server that holds it, runs the engine commands through withEngine on the IO dispatcher, shows
 * failures as a notification on the EDT and then refreshes that server. Name prompts come first,
 * so a cancelled prompt sends nothing to the engine.
 */
package com.intellij.docker.runtimes.rpc

import com.github.dockerjava.api.model.PruneType
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerGroupRuntime.Kind
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.docker.runtimes.DockerServerRuntimesManager
import com.intellij.docker.splitApi.ComposeApplicationRuntimeRpc
import com.intellij.docker.splitApi.DockerNetworksGroupRpc
import com.intellij.docker.splitApi.DockerRuntimeRpc
import com.intellij.docker.splitApi.DockerVolumesGroupRpc
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.dockerErrorNotification
import com.intellij.openapi.application.EDT
import com.intellij.openapi.ui.Messages
import com.intellij.platform.project.ProjectId
import com.intellij.platform.project.findProjectOrNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private val manager: DockerServerRuntimesManager
  get() = DockerServerRuntimesManager.getInstance()

/** The server that holds the runtime with this id. */
internal fun serverOf(runtime: DockerRuntime): DockerServerRuntime? =
  manager.servers.firstOrNull { server -> server === runtime || synchronized(server.known) { runtime in server.known.values } }

/**
 * Runs [work] with the engine client of the runtime's server, then re-reads the server; the engine's
 * refusal reaches the user as an error notification.
 */
internal suspend fun withEngine(runtime: DockerRuntime, projectId: ProjectId, work: (com.github.dockerjava.api.DockerClient) -> Unit) {
  // A runtime that no server holds, or a server without an agent, makes the call return silently
  // with no refresh.
  val server = serverOf(runtime) ?: return
  val client = server.agent?.client ?: return
  try {
    // Engine client calls block, so they run on the IO dispatcher.
    withContext(Dispatchers.IO) { work(client) }
  }
  catch (e: Exception) {
    // The notification is shown on the EDT and the exception goes no further, so the refresh below
    // still runs.
    withContext(Dispatchers.EDT) { dockerErrorNotification(e, projectId.findProjectOrNull()) }
  }
  // Refreshes after success and failure alike, so the tree shows whatever the engine did manage to
  // do.
  manager.tryRefresh(server)
}

/** Asks for a name on the EDT; blank or cancelled gives null. */
internal suspend fun askName(projectId: ProjectId, message: String, title: String): String? = withContext(Dispatchers.EDT) {
  // The input is trimmed, so a name of only spaces counts as blank.
  Messages.showInputDialog(projectId.findProjectOrNull(), message, title, null)?.trim()?.takeIf { it.isNotEmpty() }
}

internal class BackendDockerRuntimeRpc : DockerRuntimeRpc {
  /** A server prunes everything; a group prunes its kind, images only the dangling ones. */
  override suspend fun prune(runtimeId: String, projectId: ProjectId) {
    val runtime = manager.findRuntime(runtimeId) ?: return
    // Example: the Images group yields just PruneType.IMAGES, while a server yields all four
    // types, in the order containers, networks, volumes, images.
    val types = when (runtime) {
      is DockerServerRuntime -> listOf(PruneType.CONTAINERS, PruneType.NETWORKS, PruneType.VOLUMES, PruneType.IMAGES)
      is DockerGroupRuntime -> when (runtime.kind) {
        Kind.CONTAINERS -> listOf(PruneType.CONTAINERS)
        Kind.IMAGES -> listOf(PruneType.IMAGES)
        Kind.NETWORKS -> listOf(PruneType.NETWORKS)
        Kind.VOLUMES -> listOf(PruneType.VOLUMES)
        // Devcontainers, like any other runtime, get an empty list, so withEngine still runs but
        // sends no command and only refreshes.
        Kind.DEVCONTAINERS -> emptyList()
      }
      else -> emptyList()
    }
    // The first failing prune leaves the loop, so the remaining types are not pruned in that call.
    withEngine(runtime, projectId) { client -> types.forEach { client.pruneCmd(it).exec() } }
  }
}

internal class BackendDockerNetworksGroupRpc : DockerNetworksGroupRpc {
  override suspend fun createNetwork(groupId: String, projectId: ProjectId) {
    val group = manager.findRuntime(groupId) ?: return
    // The name is asked before the engine is touched; Cancel or a blank name ends the call with no
    // refresh.
    val name = askName(projectId, DockerBundle.message("CreateNetworkAction.dialog.message"), DockerBundle.message("CreateNetworkAction.dialog.title")) ?: return
    withEngine(group, projectId) { it.createNetworkCmd().withName(name).exec() }
  }
}

internal class BackendDockerVolumesGroupRpc : DockerVolumesGroupRpc {
  override suspend fun createVolume(groupId: String, projectId: ProjectId) {
    val group = manager.findRuntime(groupId) ?: return
    val name = askName(projectId, DockerBundle.message("CreateVolumeAction.dialog.message"), DockerBundle.message("CreateVolumeAction.dialog.title")) ?: return
    withEngine(group, projectId) { it.createVolumeCmd().withName(name).exec() }
  }
}

internal class BackendComposeApplicationRuntimeRpc : ComposeApplicationRuntimeRpc {
  /** Starts the application's containers that are not running. */
  override suspend fun startAllServices(runtimeId: String, projectId: ProjectId) {
    val application = manager.findRuntime(runtimeId) as? ComposeApplicationRuntime ?: return
    // Looks two levels down, from application to services to their containers; services without
    // containers add nothing, other runtime kinds are dropped, and the state is compared exactly
    // with the string running.
    val stopped = application.children.flatMap { it.children }.filterIsInstance<DockerApplicationRuntime>().filter { it.container.state != "running" }
    withEngine(application, projectId) { client -> stopped.forEach { client.startContainerCmd(it.container.id).exec() } }
  }
}
