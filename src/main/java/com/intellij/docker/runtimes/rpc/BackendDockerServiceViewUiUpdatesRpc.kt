/*
 * Backend feed for the service view's details and updates: it streams runtime statuses and UI
 * requests, builds the details component of a selected node on the EDT and hands it over through
 * setupTransfer, and deletes runtimes once the user confirms. Containers, images, networks and
 * volumes get a two-column property table, the Images group a pull panel, and other runtimes
 * nothing. Engine work goes through withEngine, so failures become notifications and the server is
 * refreshed afterwards.
 */
package com.intellij.docker.runtimes.rpc

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerImageRuntimeImpl
import com.intellij.docker.runtimes.DockerNetworkRuntime
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.docker.runtimes.DockerServerRuntimesManager
import com.intellij.docker.runtimes.DockerVolumeRuntime
import com.intellij.docker.ui.utils.DockerDeleteConfirmation
import com.intellij.ide.rpc.setupTransfer
import com.intellij.openapi.application.EDT
import java.awt.FlowLayout
import java.time.Instant
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTable
import javax.swing.JTextField
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.intellij.docker.splitApi.DockerServiceViewUiUpdatesRpc
import com.intellij.docker.splitApi.DockerStatusDto
import com.intellij.docker.splitApi.DockerUiUpdateRequestDto
import com.intellij.docker.splitApi.convertDockerStatusToDto
import com.intellij.ide.rpc.ComponentDirectTransferId
import com.intellij.platform.project.ProjectId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map

internal class BackendDockerServiceViewUiUpdatesRpc : DockerServiceViewUiUpdatesRpc {
  private val manager: DockerServerRuntimesManager
    get() = DockerServerRuntimesManager.getInstance()

  override suspend fun getRuntimeStatusFlow(runtimeId: String, projectId: ProjectId): Flow<DockerStatusDto> =
    manager.statusFlow(runtimeId)?.map(::convertDockerStatusToDto) ?: emptyFlow()

  override suspend fun getUiRequestsFlow(projectId: ProjectId): Flow<DockerUiUpdateRequestDto> = manager.uiRequests

  /** The properties (DockerBundle keys) of a container, image, network or volume as a table, the Images group's pull field; other runtimes have none. */
  override suspend fun getDetailsPresentation(runtimeId: String, projectId: ProjectId): ComponentDirectTransferId? {
    // Each case pairs bundle keys with raw values; the keys are turned into localized labels when
    // the table rows are built below.
    val properties = when (val runtime = manager.findRuntime(runtimeId)) {
      is DockerApplicationRuntime -> runtime.container.let {
        listOf("details.name" to runtime.name, "details.id" to it.id, "details.image" to it.image, "details.state" to it.state,
               "details.status" to it.status, "details.labels" to it.labels.orEmpty().entries.joinToString())
      }
      is DockerImageRuntimeImpl -> runtime.image.let {
        // Created is read as epoch seconds and shown as an ISO-8601 instant; a null tag list shows
        // as an empty string.
        listOf("details.tags" to it.repoTags.orEmpty().joinToString(), "details.id" to it.id, "details.size" to it.size.toString(),
               "details.created" to Instant.ofEpochSecond(it.created).toString())
      }
      is DockerNetworkRuntime -> runtime.network.let { listOf("details.name" to it.name, "details.id" to it.id, "details.driver" to it.driver, "details.scope" to it.scope) }
      is DockerVolumeRuntime -> runtime.volume.let { listOf("details.name" to it.name, "details.driver" to it.driver, "details.mountpoint" to it.mountpoint) }
      is DockerGroupRuntime -> return if (runtime.kind == DockerGroupRuntime.Kind.IMAGES) pullPanel(runtime, projectId) else null
      else -> return null
    }
    val columns = arrayOf(DockerBundle.message("details.property"), DockerBundle.message("details.value"))
    return withContext(Dispatchers.EDT) {
      // Swing components are made on the EDT; each row holds the localized property label and its
      // value, and setupTransfer returns the transfer id for the component.
      JScrollPane(JTable(properties.map { arrayOf<Any?>(DockerBundle.message(it.first), it.second) }.toTypedArray(), columns)).setupTransfer()
    }
  }

  /** An image name and Pull, which pulls it into the group's server; a blank name pulls nothing. */
  private suspend fun pullPanel(group: DockerGroupRuntime, projectId: ProjectId): ComponentDirectTransferId = withContext(Dispatchers.EDT) {
    val name = JTextField(30)
    val pull = JButton(DockerBundle.message("PullImageAction.pull.button"))
    pull.addActionListener {
      // The text is read at click time, so the field's current content is pulled; whitespace-only
      // input does nothing.
      val image = name.text.trim().takeIf { it.isNotEmpty() } ?: return@addActionListener
      // Launched in the manager's scope because the click comes after getDetailsPresentation has
      // returned; awaitCompletion blocks until the pull ends, inside withEngine's IO context.
      manager.coroutineScope.launch { withEngine(group, projectId) { it.pullImageCmd(image).start().awaitCompletion() } }
    }
    JPanel(FlowLayout(FlowLayout.LEFT)).apply { add(JLabel(DockerBundle.message("PullImageAction.image.name"))); add(name); add(pull) }.setupTransfer()
  }

  /**
   * Does nothing; this side keeps no component per runtime, so there is nothing to release.
   */
  override suspend fun disposeDetailsPresentation(runtimeId: String, projectId: ProjectId) {}

  /** Deletes what the user confirms: connections from the list, the rest from the engine. */
  override suspend fun deleteRuntimes(runtimeIds: List<String>, projectId: ProjectId) {
    // Ids that no longer resolve are dropped; if none resolve, no dialog is shown.
    val runtimes = runtimeIds.mapNotNull(manager::findRuntime)
    if (runtimes.isEmpty()) return
    val containers = runtimes.count { it is DockerApplicationRuntime }
    val images = runtimes.count { it is DockerImageRuntimeImpl }
    val confirmed = withContext(Dispatchers.EDT) {
      // Example: two containers and one image give counts 2 and 1, which sum to the size 3, so the
      // detailed prompt is used; adding a network makes it 3 of 4 and the plain count prompt is
      // used.
      if (containers + images == runtimes.size) DockerDeleteConfirmation.getUserConfirmation(images, containers)
      else DockerDeleteConfirmation.getUserConfirmation(runtimes.size)
    }
    if (!confirmed) return
    // Runtimes are handled one by one, so a failure on one is notified and the next still runs;
    // groups and other kinds match no branch and are skipped.
    for (runtime in runtimes) {
      when (runtime) {
        is DockerServerRuntime -> manager.removeServer(runtime)
        is DockerApplicationRuntime -> withEngine(runtime, projectId) { it.removeContainerCmd(runtime.container.id).exec() }
        is DockerImageRuntimeImpl -> withEngine(runtime, projectId) { it.removeImageCmd(runtime.image.id).exec() }
        is DockerNetworkRuntime -> withEngine(runtime, projectId) { it.removeNetworkCmd(runtime.network.id).exec() }
        is DockerVolumeRuntime -> withEngine(runtime, projectId) { it.removeVolumeCmd(runtime.volume.name).exec() }
      }
    }
  }
}
