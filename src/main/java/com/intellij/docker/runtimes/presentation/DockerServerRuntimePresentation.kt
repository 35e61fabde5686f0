/*
 * Represents one Docker server connection on the client side and forwards each user action to the
 * backend through the DockerServerRuntimeRpc singleton, keyed by the project id and the uniqueId
 * string. Disposal state is mirrored from a backend flow rather than tracked locally. Disconnect,
 * edit and delete are launched in backendRequestsScope and return at once, while connect suspends
 * until its call finishes.
 */
package com.intellij.docker.runtimes.presentation

import com.intellij.docker.runtimes.presentation.api.DockerParentRuntimePresentationInterface
import com.intellij.docker.splitApi.DockerServerRuntimeRpc
import com.intellij.docker.ui.utils.select
import com.intellij.docker.view.DockerRuntimeServiceViewContributor
import com.intellij.openapi.project.Project
import com.intellij.platform.project.projectId
import com.intellij.ui.components.JBPanelWithEmptyText
import java.awt.event.MouseEvent
import java.util.UUID
import javax.swing.JComponent
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class DockerServerRuntimePresentation(uniqueId: UUID, presentableName: String, project: Project) : DockerRuntimePresentation(),
                                                                                                   DockerParentRuntimePresentationInterface,
                                                                                                   DockerServerRuntimePresentationInterface {

  override val uniqueId: UUID = uniqueId
  override var presentableName: String = presentableName
  override val project: Project = project

  /**
   * Built on first access, so the panel and its status text are created only when the service view
   * asks for them.
   */
  override val serviceViewContributor: DockerRuntimeServiceViewContributor by lazy {
    object : DockerRuntimeServiceViewContributor(this) {

      private val myPanel = JBPanelWithEmptyText().withEmptyText(status.text.get())

      override fun getComponent(): JComponent {
        // Reapplies the status text on each request, so the panel shows the current status rather
        // than the one captured when it was created.
        return myPanel.withEmptyText(status.text.get())
      }

      override fun handleDoubleClick(event: MouseEvent): Boolean {
        backendRequestsScope.launch {
          DockerServerRuntimeRpc.getInstance()
            .getOrCreateConnection(project.projectId(), uniqueId.toString())
        }
        // Reports the click as handled right away; the connection request runs later in
        // backendRequestsScope and is not awaited.
        return true
      }
    }
  }

  // Mirrors the backend's disposal status; false until the backend reports otherwise.
  private val isBackendRuntimeDisposed: StateFlow<Boolean> = channelFlow {
    // Eager sharing starts collecting as soon as the object is constructed, so isDisposed can read
    // the latest value without suspending.
    DockerServerRuntimeRpc.getInstance().getDockerServerRuntimeDisposalStatusFlow(uniqueId.toString(), project.projectId()).collect(::send)
  }.stateIn(backendRequestsScope, SharingStarted.Eagerly, false)

  override fun isDisposed(): Boolean {
    return isBackendRuntimeDisposed.value
  }

  override suspend fun connect() {
    DockerServerRuntimeRpc.getInstance().connect(project.projectId(), uniqueId.toString())
  }

  override suspend fun disconnect() {
    // Although this function is suspend, it returns before the backend disconnect completes.
    backendRequestsScope.launch {
      DockerServerRuntimeRpc.getInstance().disconnect(project.projectId(), uniqueId.toString())
    }
  }

  override fun editConfiguration() {
    backendRequestsScope.launch {
      DockerServerRuntimeRpc.getInstance().editConfiguration(project.projectId(), uniqueId.toString())
    }
  }

  override fun deleteConnection() {
    backendRequestsScope.launch {
      DockerServerRuntimeRpc.getInstance().deleteConnection(project.projectId(), uniqueId.toString())
    }
  }

  override fun navigateToImages() {
    // Only the first images group child is selected; if there is none, nothing happens.
    children.filterIsInstance<ImagesGroupRuntimePresentation>().firstOrNull()?.select()
  }
}
