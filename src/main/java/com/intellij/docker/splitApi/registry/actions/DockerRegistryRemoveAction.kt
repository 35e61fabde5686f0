/*
 * Removes the selected Docker registries from the Service View once the user confirms. update only
 * needs one registry root among the targets. actionPerformed collects every selected root and maps
 * each one to its id. It asks for confirmation using the count, then launches the removal in the
 * shared Docker coroutine scope.
 */
package com.intellij.docker.splitApi.registry.actions

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.registry.node.presentation.DockerRegistryRootInterface
import com.intellij.docker.splitApi.registry.DockerRegistryApi
import com.intellij.docker.ui.utils.DockerDeleteConfirmation
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAwareAction

class DockerRegistryRemoveAction : DumbAwareAction(), ActionRemoteBehaviorSpecification.FrontendOtherwiseBackend {

  override fun update(e: AnActionEvent) {
    e.presentation.apply {
      setEnabledAndVisible(ServiceViewActionUtils.getTarget(e, DockerRegistryRootInterface::class.java) != null)
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    val registries: List<DockerRegistryRootInterface> = ServiceViewActionUtils.getTargets(e, DockerRegistryRootInterface::class.java)
    val ids = registries.map { it.registryId }

    // The confirmation receives only the number of registries. If the user declines, nothing is
    // launched.
    if (DockerDeleteConfirmation.getUserConfirmation(ids.size)) {
      // The removal runs directly in the holder's scope rather than in a named child scope.
      DockerMainCoroutineScopeHolder.getInstance().launch {
        DockerRegistryApi.getInstance()
          .removeRegistries(ids)
      }
    }
  }

}
