/*
 * Registers Docker as a lazy contributor to the IDE Services view, with one root node and one
 * child node per Docker runtime. The root descriptor is shared across projects and gives Docker
 * its own tool window, toolbar and popup actions, and delete support. Children come from the
 * project's runtimes manager, found through the model proxy registry, and each runtime's own
 * contributor supplies its descriptor. The companion refresh helper publishes a structure-changed
 * event so the view asks for the services again. When the tree is empty, a suggestion runs the
 * add-connection action.
 */
package com.intellij.docker.view

import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.splitApi.DockerMainServiceViewContributorRpc
import com.intellij.docker.splitApi.DockerModelProxyRegistry
import com.intellij.docker.ui.utils.withNaturalSorting
import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.ServiceViewEmptyTreeSuggestion
import com.intellij.execution.services.ServiceViewLazyContributor
import com.intellij.execution.services.ServiceViewToolWindowDescriptor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.platform.project.projectId
import java.awt.event.InputEvent
import javax.swing.Icon
import org.jetbrains.annotations.ApiStatus

class DockerMainServiceViewContributor : ServiceViewContributor<DockerRuntimeServiceViewContributor>, ServiceViewLazyContributor {

  companion object {
    private val logger = logger<DockerMainServiceViewContributor>()

    /**
     * One shared descriptor serves every project, and each data snapshot gets a new delete
     * provider.
     */
    private val CONTRIBUTOR_DESCRIPTOR: ServiceViewDescriptor = object : SimpleServiceViewDescriptor(
      DockerBundle.message(
        "DockerServiceViewContributor.contributor.descriptor.name"
      ),
      DockerIcons.Docker, DOCKER_DESCRIPTOR_ID),
                                                                       ServiceViewToolWindowDescriptor,
                                                                       UiDataProvider {
      override fun uiDataSnapshot(sink: DataSink) {
        sink[PlatformDataKeys.DELETE_ELEMENT_PROVIDER] = DockerServiceViewDeleteProvider()
      }

      override fun getToolbarActions(): ActionGroup {
        return DOCKER_ACTION_GROUPS.toolbarActions
      }

      override fun getPopupActions(): ActionGroup {
        return DOCKER_ACTION_GROUPS.popupActions
      }

      override fun getToolWindowId(): String {
        return DOCKER_TOOL_WINDOW_ID
      }

      override fun getToolWindowIcon(): Icon {
        return DockerIcons.Docker_toolwin
      }

      override fun getStripeTitle(): @NlsContexts.TabTitle String {
        return DockerBundle.message("DockerServiceViewContributor.contributor.descriptor.name")
      }
    }

    /**
     * These strings must match action IDs registered with the ActionManager, because ActionGroups
     * resolves them by ID on every access.
     */
    internal val DOCKER_ACTION_GROUPS = ActionGroups("Docker.RemoteServersViewToolbar",
                                                     "Docker.RemoteServersViewToolbar.Top",
                                                     "Docker.RemoteServersViewPopup")

    /**
     * The trace lambda is evaluated only when trace logging is enabled, so callers can build
     * costly messages without paying for them otherwise.
     */
    fun refresh(target: ServiceViewContributor<*>, trace: () -> String) {
      if (logger.isTraceEnabled) {
        logger.trace(trace.invoke())
      }
      // The event goes out through a sync publisher on the application message bus, and it is
      // tagged with target as the contributor whose structure changed.
      ApplicationManager.getApplication().messageBus
        .syncPublisher(ServiceEventListener.TOPIC)
        .handle(ServiceEventListener.ServiceEvent.createEvent(ServiceEventListener.EventType.SERVICE_STRUCTURE_CHANGED, target, DockerMainServiceViewContributor::class.java))
    }

  }

  private object DockerEmptyTreeSuggestion : ServiceViewEmptyTreeSuggestion {
    override val text: String = DockerBundle.message("DockerServiceViewContributor.empty.tree.suggestion.connect.to.docker")

    override val icon: Icon? = DockerIcons.Docker

    override val weight: Int = 10

    /**
     * The action is built into an event from the given data context and input event, then
     * performed directly, as if it had been invoked from the UI.
     */
    override fun onActivate(dataContext: DataContext, inputEvent: InputEvent?) {
      // If no action is registered under this ID, activating the suggestion does nothing.
      val action = ActionManager.getInstance().getAction("Docker.AddDockerConnection") ?: return
      // There is no presentation, and the place is unknown because the event is not tied to a
      // toolbar or menu.
      val event = AnActionEvent.createEvent(action,
                                            dataContext,
                                            null,
                                            ActionPlaces.UNKNOWN,
                                            ActionUiKind.NONE,
                                            inputEvent)
      ActionUtil.performAction(action, event)
    }
  }

  /**
   * The constructor starts this coroutine and returns without waiting, so a default server, if one
   * is added, may appear only after the view has been created.
   */
  init {
    DockerMainCoroutineScopeHolder.getInstance().launch  {
      DockerMainServiceViewContributorRpc.getInstance().addDefaultServerAfterServiceViewOpeningIfNeeded()
    }
  }

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor {
    DockerModelProxyRegistry.getInstance().getRuntimesManager(project.projectId()) // Result is unused; called for its side effect
    return CONTRIBUTOR_DESCRIPTOR
  }

  override fun getServices(project: Project): List<DockerRuntimeServiceViewContributor> {
    val manager = DockerModelProxyRegistry.getInstance().getRuntimesManager(project.projectId())
    // A missing manager is logged as a warning and leaves the Docker node with no children; no
    // exception is thrown.
    if (manager == null) {
      logger.warn("Cannot find runtimes manager for project " + project.name)
      return emptyList()
    }
    // Runtime presentations are ordered by withNaturalSorting before each is mapped to its service
    // view contributor, so the tree shows runtimes in that order.
    return manager.getRuntimePresentations().withNaturalSorting().map { it.serviceViewContributor }.toList()
  }

  override fun getServiceDescriptor(project: Project, service: DockerRuntimeServiceViewContributor): ServiceViewDescriptor {
    // Each runtime node describes itself; this contributor only delegates to it.
    return service.getViewDescriptor(project)
  }

  override fun getEmptyTreeSuggestion(): ServiceViewEmptyTreeSuggestion {
    return DockerEmptyTreeSuggestion
  }

}

/**
 * This constant and DOCKER_DESCRIPTOR_ID share the value "Docker", but one names the tool window
 * and the other identifies the root descriptor.
 */
@ApiStatus.Internal
const val DOCKER_TOOL_WINDOW_ID: String = "Docker"

@ApiStatus.Internal
const val DOCKER_DESCRIPTOR_ID: String = "Docker"
