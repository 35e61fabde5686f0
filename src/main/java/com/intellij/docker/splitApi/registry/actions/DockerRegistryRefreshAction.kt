/*
 * Adds a refresh command to Service View nodes that represent a Docker registry. update shows and
 * enables the action only when such a node is the target, and that check runs on a background
 * thread. actionPerformed resolves the registry id and the project id. It then starts the refresh
 * in a named child coroutine, so the click returns before the refresh finishes.
 */
package com.intellij.docker.splitApi.registry.actions

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.registry.node.presentation.DockerRegistryPresentationInterface
import com.intellij.docker.splitApi.registry.DockerRegistryApi
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.ide.IdeBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.platform.project.projectId
import kotlinx.coroutines.launch

class DockerRegistryRefreshAction :
  DumbAwareAction(IdeBundle.messagePointer("action.refresh")),
  ActionRemoteBehaviorSpecification.FrontendOtherwiseBackend {

  override fun update(e: AnActionEvent) {
    val node = ServiceViewActionUtils.getTarget(e, DockerRegistryPresentationInterface::class.java)
    e.presentation.setEnabledAndVisible(node != null)
  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    // If there is no target node, registry id, project or project id, the action ends quietly and
    // refreshes nothing.
    val node = ServiceViewActionUtils.getTarget(e, DockerRegistryPresentationInterface::class.java) ?: return
    val registryId = node.registryId ?: return
    val project = e.project ?: return
    val projectId = project.projectId() ?: return

    DockerMainCoroutineScopeHolder.getInstance()
      .createNamedChildScope("Refresh Docker Registry Action")
      .launch {
        DockerRegistryApi.getInstance().refreshRegistry(registryId, projectId)
      }
  }

}
