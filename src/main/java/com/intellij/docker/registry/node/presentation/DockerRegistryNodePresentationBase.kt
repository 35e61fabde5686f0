package com.intellij.docker.registry.node.presentation

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.view.ActionGroups
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.ServiceViewProvidingContributor
import com.intellij.ide.projectView.PresentationData
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.ApiStatus
import javax.swing.Icon

/**
 * A node of the Docker Registry tree. Each node is its own service and the contributor of its
 * children, which the frontend registry manager loads when they are first asked for.
 */
@ApiStatus.Internal
abstract class DockerRegistryNodePresentationBase(val nodeId: String, private val label: String, private val icon: Icon?) :
  ServiceViewProvidingContributor<DockerRegistryNodePresentationBase, DockerRegistryNodePresentationBase> {

  protected open val locationString: String? get() = null

  protected open val tooltip: String? get() = null

  fun getNodeViewDescriptor(project: Project): ServiceViewDescriptor = object : ServiceViewDescriptor {
    override fun getId(): String = nodeId

    override fun getPresentation(): ItemPresentation = PresentationData(label, locationString, icon).also { it.tooltip = tooltip }

    override fun getToolbarActions(): ActionGroup = REGISTRY_ACTION_GROUPS.toolbarActions

    override fun getPopupActions(): ActionGroup = REGISTRY_ACTION_GROUPS.popupActions
  }

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor = getNodeViewDescriptor(project)

  override fun getServices(project: Project): List<DockerRegistryNodePresentationBase> = emptyList()

  override fun getServiceDescriptor(project: Project, service: DockerRegistryNodePresentationBase): ServiceViewDescriptor =
    service.getNodeViewDescriptor(project)

  override fun asService(): DockerRegistryNodePresentationBase = this

  companion object {
    /**
     * These IDs must match actions registered with ActionManager.
     */
    internal val REGISTRY_ACTION_GROUPS = ActionGroups("Docker.RegistryViewToolbar", "Docker.RegistryViewToolbar.Top", "Docker.RegistryViewPopup")
  }
}

/**
 * Shown in place of children that are still being loaded.
 */
@ApiStatus.Internal
class Loading : DockerRegistryNodePresentationBase("loading", DockerBundle.message("registry.node.loading"), null)

/**
 * Shown in place of children that could not be loaded; the tooltip holds the reason.
 */
@ApiStatus.Internal
class Failed(val error: Exception) : DockerRegistryNodePresentationBase("failed", DockerBundle.message("registry.node.failed"), null) {
  override val locationString: String get() = error.message ?: error.toString()

  override val tooltip: String get() = error.toString()
}
