/*
 * Keeps a project-level set of frontend Docker server runtime presentations in step with backend
 * runtime events, and applies backend UI update requests to the Docker service view. When the
 * split service view is enabled, the constructor starts two coroutines in the service scope: one
 * collects server runtimes, the other collects UI requests, each wrapped in `durable`.
 * `handleServerRuntimeEvent` adds, removes or renames entries in a shared state flow and publishes
 * service view events on the project message bus. When runtime collection ends, all held
 * presentations are disposed and the set is emptied.
 */
package com.intellij.docker.splitApi

import com.intellij.docker.shouldEnableSplitDockerServiceView
import com.intellij.docker.runtimes.FrontendDockerRuntimeRegistry
import com.intellij.docker.runtimes.presentation.DockerRuntimePresentation
import com.intellij.docker.runtimes.presentation.DockerServerRuntimePresentation
import com.intellij.docker.ui.utils.expand
import com.intellij.docker.ui.utils.select
import com.intellij.docker.view.DockerMainServiceViewContributor
import com.intellij.execution.services.ServiceEventListener
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.platform.project.ProjectId
import com.intellij.platform.project.projectId

import fleet.rpc.client.durable

import java.lang.invoke.MethodHandles
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Service(Service.Level.PROJECT)
internal class FrontendDockerServerRuntimesManager(
  private val project: Project,
  private val coroutineScope: CoroutineScope,
) : DockerServerRuntimesManagerInterface {

  /**
   * Computed once at construction from the project passed to the service.
   */
  internal val projectId: ProjectId = project.projectId()

  /**
   * Holds the current presentations. Readers take a snapshot of `value`, so a lookup sees the set
   * as of the last completed update.
   */
  private val frontendRuntimesState: MutableStateFlow<Set<DockerServerRuntimePresentation>> = MutableStateFlow(emptySet())

  init {
    if (shouldEnableSplitDockerServiceView()) {
      coroutineScope.launch {
        try {
          durable {
            collectServerRuntimes()
          }
        }
        finally {
          // Runs on normal completion, on failure and on cancellation of the scope, so
          // presentations created here do not outlive collection.
          disposeServerRuntimes()
        }
      }
      coroutineScope.launch {
        durable {
          collectUiRequests()
        }
      }
    }
  }

  /**
   * Returns a fresh list copied from the current snapshot. The order follows the set's iteration
   * order.
   */
  override fun getRuntimePresentations(): List<DockerRuntimePresentation> =
    frontendRuntimesState.value.toList()

  internal fun findRuntimeById(id: UUID): DockerRuntimePresentation? =
    frontendRuntimesState.value.firstOrNull { it.uniqueId == id }

  /**
   * Backend ids arrive as strings. `UUID.fromString` throws `IllegalArgumentException` on a
   * malformed id, and that exception escapes this method.
   */
  internal fun handleServerRuntimeEvent(event: DockerServerRuntimeEventDto) {
    when (event) {
      is DockerServerRuntimeEventDto.RuntimeAdded -> {
        val backendRuntimeId = UUID.fromString(event.runtime.uniqueId)

        val frontendRuntimePresentation = DockerServerRuntimePresentation(
          uniqueId = backendRuntimeId,
          presentableName = event.runtime.presentableName,
          project = project,
        )

        // `contains` relies on the presentation's `equals`. A duplicate add disposes the newly
        // built object and leaves the existing entry and the view untouched.
        if (frontendRuntimesState.value.contains(frontendRuntimePresentation)) {
          Disposer.dispose(frontendRuntimePresentation)
        }
        else {
          // Initialize the inner state of the Runtime object:
          frontendRuntimePresentation.initialize()
          // Initialization happens before the object is published to the set, so readers never get
          // an uninitialized presentation. After the set changes, the main contributor is reset.
          frontendRuntimesState.update { oldValue -> oldValue + frontendRuntimePresentation }
          updateMainContributor()
        }
      }
      is DockerServerRuntimeEventDto.RuntimeRemoved -> {
        val backendRuntimeIdToRemove = UUID.fromString(event.runtime.uniqueId)
        // dispose corresponding frontend Docker runtime object.
        val runtimePresentationToDispose = frontendRuntimesState.value.firstOrNull {
          it.uniqueId == backendRuntimeIdToRemove
        }
        // An unknown id disposes nothing. The set is still filtered and a reset event is still
        // published.
        if (runtimePresentationToDispose != null) {
          Disposer.dispose(runtimePresentationToDispose)
        }
        frontendRuntimesState.update { oldValue ->
          oldValue.filter { it.uniqueId != backendRuntimeIdToRemove }.toSet()
        }
        updateMainContributor()
      }
      is DockerServerRuntimeEventDto.RuntimeChanged -> {
        val id = UUID.fromString(event.runtime.uniqueId)
        val runtimeToUpdate = frontendRuntimesState.value.firstOrNull { it.uniqueId == id }
        // A change for an id that is not held is ignored. Otherwise the name is set in place, and
        // a `SERVICE_CHANGED` event for that object follows.
        if (runtimeToUpdate != null) {
          runtimeToUpdate.presentableName = event.runtime.presentableName
          this.updateRuntime(runtimeToUpdate)
        }
      }
    }
  }

  /**
   * Publishes a reset for the main Docker contributor so the service view rebuilds its runtime
   * nodes from `getRuntimePresentations`.
   */
  private fun updateMainContributor() {
    project.messageBus
      .syncPublisher(ServiceEventListener.TOPIC)
      .handle(ServiceEventListener.ServiceEvent.createResetEvent(DockerMainServiceViewContributor::class.java))
  }

  private fun updateRuntime(runtimePresentation: DockerRuntimePresentation) {
    project.messageBus
      .syncPublisher(ServiceEventListener.TOPIC)
      .handle(
        ServiceEventListener.ServiceEvent.createEvent(
          ServiceEventListener.EventType.SERVICE_CHANGED,
          runtimePresentation,
          DockerMainServiceViewContributor::class.java,
        )
      )
  }

  // Disposes all runtimes and resets the set
  private fun disposeServerRuntimes() {
    // Takes the old set and replaces it with an empty one in a single step, then disposes only the
    // taken objects.
    val prevValue = frontendRuntimesState.getAndUpdate { emptySet() }
    prevValue.forEach { Disposer.dispose(it) }
  }

  internal suspend fun handleUiRequest(uiRequest: DockerUiUpdateRequestDto) {
    LOG.debug { "UI request: $uiRequest" }
    when (uiRequest) {
      is DockerUiUpdateRequestDto.UpdateMainContributor -> {
        project.messageBus
          .syncPublisher(ServiceEventListener.TOPIC)
          .handle(ServiceEventListener.ServiceEvent.createResetEvent(DockerMainServiceViewContributor::class.java))
      }
      is DockerUiUpdateRequestDto.UpdatePresentationById -> {
        val uuid = uiRequest.runtimeId.let(UUID::fromString)
        // Requests for runtimes no longer in the set return without any effect.
        val presentation = findRuntimeById(uuid) ?: return
        DockerMainServiceViewContributor.refresh(presentation.serviceViewContributor) {
          "Refresh on server runtime (${presentation.presentableName})." +
          "New transition status: ${uiRequest.newStatus ?: "<unchanged>"}" +
          "Trace message: ${uiRequest.traceMessage}"
        }
        // The node is selected or expanded only after the refresh call for its contributor.
        when (uiRequest.nodeUpdateKind) {
          DockerNodeUpdateKind.SELECT -> presentation.select()
          DockerNodeUpdateKind.EXPAND -> presentation.expand()
        }
      }
      is DockerUiUpdateRequestDto.UpdateTabsById -> {
        val uuid = uiRequest.runtimeId.let(UUID::fromString)
        // The presentation is only checked for existence. The tab update itself is not tied to it,
        // and it runs on the EDT.
        findRuntimeById(uuid) ?: return
        withContext(Dispatchers.EDT) {
          DockerServiceViewContributorBase.updateTabs()
        }
      }
      is DockerUiUpdateRequestDto.UpdateChildren -> {
        // Looks the node up in the frontend runtime registry rather than in this manager's set.
        // When no runtime is found for the id, an error is logged.
        FrontendDockerRuntimeRegistry.getInstance(project)
          .getRuntime(UUID.fromString(uiRequest.runtimeId))
          ?.setChildren(uiRequest.children)
        ?: LOG.error("No node to update, id=${uiRequest.runtimeId}")
      }
      is DockerUiUpdateRequestDto.TreeOperation -> {
        FrontendDockerRuntimeRegistry.getInstance(project)
          .getRuntime(UUID.fromString(uiRequest.runtimeId))
          ?.let {
            // Same select or expand choice as for presentations, applied to the runtime found in
            // the registry.
            when (uiRequest.operation) {
              DockerNodeUpdateKind.SELECT -> it.select()
              DockerNodeUpdateKind.EXPAND -> it.expand()
            }
          }
        ?: LOG.error("No node to select/expand, id=${uiRequest.runtimeId}")
      }
    }
  }

  companion object {
    private val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())

    /**
     * Returns the project-level service instance, which holds one set of presentations per
     * project.
     */
    fun getInstance(
      project: Project,
    ): FrontendDockerServerRuntimesManager =
      project.getService(FrontendDockerServerRuntimesManager::class.java)
  }
}
