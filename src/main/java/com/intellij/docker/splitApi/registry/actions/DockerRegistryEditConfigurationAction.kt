/*
 * Service-view action that edits the configuration of a selected Docker registry. Update shows the
 * action only when the selection resolves to a registry root node. actionPerformed resolves the
 * same target again, takes its registryId and launches the edit request for the project in a named
 * child coroutine scope.
 */
package com.intellij.docker.splitApi.registry.actions

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.registry.node.presentation.DockerRegistryRootInterface
import com.intellij.docker.splitApi.registry.DockerRegistryApi
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.platform.project.projectId
import kotlinx.coroutines.launch

class DockerRegistryEditConfigurationAction : DumbAwareAction(), ActionRemoteBehaviorSpecification.FrontendOtherwiseBackend {
  override fun update(e: AnActionEvent) {
    // Visibility depends only on whether a registry root is the target, so a root whose registryId
    // is null still shows the action, but clicking it does nothing.
    e.presentation.isEnabledAndVisible = ServiceViewActionUtils.getTarget(e, DockerRegistryRootInterface::class.java) != null
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val projectId = project.projectId() ?: return
    // Update's lookup is not kept, so the target is resolved again here; any missing project, id
    // or target ends the action without effect.
    val target = ServiceViewActionUtils.getTarget(e, DockerRegistryRootInterface::class.java) ?: return
    val registryId = target.registryId ?: return

    DockerMainCoroutineScopeHolder.getInstance()
      .createNamedChildScope("Edit Docker Registry Action")
      .launch {
        DockerRegistryApi.getInstance().editRegistry(projectId, registryId)
      }
  }
}
