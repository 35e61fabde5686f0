/*
 * Bridges Docker runtime presentations into the IDE Services view. Each contributor wraps one
 * runtime, reports that runtime's children as its child services, and gives the view a descriptor
 * whose callbacks pass back to the contributor or the runtime. The detail component comes from the
 * runtime's tab manager, which is looked up through getTabManagerOrNull, so a disposed runtime or
 * project yields no component instead of an error. A settings listener that lives as long as the
 * runtime refreshes those tabs when one advanced setting changes.
 */
package com.intellij.docker.view

import com.intellij.docker.runtimes.presentation.DockerPhysicalRuntimePresentation
import com.intellij.docker.runtimes.presentation.DockerServerRuntimePresentation
import com.intellij.docker.runtimes.presentation.api.DockerParentRuntimePresentationInterface
import com.intellij.docker.runtimes.presentation.api.DockerRuntimePresentationInterface
import com.intellij.docker.view.details.DockerTabManagerInterface
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.ServiceViewItemState
import com.intellij.execution.services.ServiceViewOptions
import com.intellij.execution.services.ServiceViewProvidingContributor
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.options.advanced.AdvancedSettingsChangeListener
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import java.awt.event.MouseEvent
import javax.swing.JComponent
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
open class DockerRuntimeServiceViewContributor(private val runtime: DockerRuntimePresentationInterface) :
  ServiceViewProvidingContributor<DockerRuntimeServiceViewContributor, DockerRuntimePresentationInterface> {

  init {
    // A runtime that is already disposed gets no listener; otherwise the runtime is the parent
    // disposable, so the subscription ends when the runtime is disposed.
    if (!runtime.isDisposed) {
      val connection = ApplicationManager.getApplication().messageBus.connect(runtime)
      @Suppress("UnstableApiUsage")
      connection.subscribe(AdvancedSettingsChangeListener.TOPIC, object : AdvancedSettingsChangeListener {
        override fun advancedSettingChanged(id: String, oldValue: Any, newValue: Any) {
          // Only this setting triggers a tab refresh; changes to any other advanced setting are
          // ignored.
          if (id == "open.devcontainer.projects.natively") {
            runtime.getTabManagerOrNull()?.refreshTabs()
          }
        }
      })
    }
  }

  /**
   * Created once per contributor, so getViewDescriptor returns the same instance whatever project
   * is passed.
   */
  private val myDescriptor = DockerRuntimeDescriptor()

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor = myDescriptor

  /**
   * Yields null when no tab manager is available; otherwise it takes the component first and then
   * refreshes its tabs before returning it.
   */
  open fun getComponent() = runtime.getTabManagerOrNull()?.let { tabManager ->
    val result = tabManager.getComponent()
    tabManager.refreshTabs()
    result
  }

  /**
   * Hooks for subclasses, reached through the descriptor's selection callbacks; both do nothing by
   * default.
   */
  protected open fun onNodeSelected() {}

  protected open fun onNodeUnselected() {}

  /**
   * Returning false leaves the double click unhandled unless a subclass overrides this.
   */
  open fun handleDoubleClick(event: MouseEvent): Boolean = false

  override fun getServices(project: Project): List<DockerRuntimeServiceViewContributor> {
    // Only parent runtimes have child services; each child supplies its own contributor, so the
    // tree nests through repeated getServices calls.
    return if (runtime is DockerParentRuntimePresentationInterface) {
      runtime.children.map { it.serviceViewContributor }
    }
    else {
      emptyList()
    }
  }

  override fun asService(): DockerRuntimePresentationInterface {
    return runtime
  }

  /**
   * Uses the child contributor's own descriptor, not this contributor's.
   */
  override fun getServiceDescriptor(project: Project, service: DockerRuntimeServiceViewContributor): ServiceViewDescriptor {
    return service.getViewDescriptor(project)
  }

  private inner class DockerRuntimeDescriptor : ServiceViewDescriptor {

    override fun getId(): String {
      // The id combines the runtime class name with its presentable name (servers and the
      // fallback) or with its uniqueId (physical runtimes), so only physical runtimes tell apart
      // same-named instances of one class.
      return when (runtime) {
        is DockerServerRuntimePresentation -> {
          runtime::class.qualifiedName + ":" + runtime.presentableName

        }
        is DockerPhysicalRuntimePresentation -> {
          runtime.presentableName + ":" + runtime::class.qualifiedName + ":" + runtime.uniqueId
        }

        else -> {
          runtime.presentableName + ":" + runtime::class.qualifiedName + ":" + runtime.presentableName
        }
      }
    }

    override fun handleDoubleClick(event: MouseEvent): Boolean {
      return this@DockerRuntimeServiceViewContributor.handleDoubleClick(event)
    }

    override fun getContentComponent(): JComponent? {
      return this@DockerRuntimeServiceViewContributor.getComponent()
    }

    override fun getNavigatable(): Navigatable? {
      return runtime.computeNavigatable()
    }

    override fun getToolbarActions(): ActionGroup? {
      // Every runtime node shares the same toolbar and popup groups from the main contributor.
      return DockerMainServiceViewContributor.DOCKER_ACTION_GROUPS.toolbarActions
    }

    override fun getPopupActions(): ActionGroup? {
      return DockerMainServiceViewContributor.DOCKER_ACTION_GROUPS.popupActions
    }

    override fun getCustomPresentation(options: ServiceViewOptions, state: ServiceViewItemState): ItemPresentation? {
      return runtime.getNodePresentation(state)
    }

    override fun getPresentation(): ItemPresentation? {
      // With no view state given, the node is presented with a state whose four flags are all
      // false.
      return runtime.getNodePresentation(ServiceViewItemState(false, false, false, false))
    }

    override fun onNodeSelected(selectedServices: List<Any?>?) {
      this@DockerRuntimeServiceViewContributor.onNodeSelected()
    }

    override fun onNodeUnselected() {
      this@DockerRuntimeServiceViewContributor.onNodeUnselected()
    }

    override fun getUniqueId(): String {
      // This string form of uniqueId is also what the delete provider sends to identify runtimes.
      return runtime.uniqueId.toString()
    }

  }
}

internal fun DockerRuntimePresentationInterface.getTabManagerOrNull(): DockerTabManagerInterface? {
  // Returns null without reading tabManager when the runtime or its project is disposed; an
  // exception from the tabManager getter is logged as an error and becomes null, so callers only
  // need a null check.
  return if (isDisposed || project.isDisposed) null
  else runCatching { tabManager }.onFailure { Logger.getInstance(DockerRuntimePresentationInterface::class.java).error(it) }.getOrNull()
}

fun DockerRuntimePresentationInterface.selectDetailsTab(tabName: String) {
  // Does nothing when no tab manager is available.
  getTabManagerOrNull()?.selectTab(tabName)
}
