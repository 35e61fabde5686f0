package com.intellij.docker.action

import com.intellij.docker.runtimes.presentation.DockerServerRuntimePresentationInterface
import com.intellij.docker.runtimes.presentation.api.DockerRuntimePresentationInterface
import com.intellij.docker.ui.utils.getDockerActionRemoteBehaviour
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAwareAction

/**
 * Action for editing the Docker server connection configuration.
 *
 * Visibility:
 * - The action is visible if the target is a Docker server in the Services tree
 * - Other runtime targets (containers, images, etc.) will hide and disable this action
 */
class DockerServerEditConfigurationAction : DumbAwareAction(), ActionRemoteBehaviorSpecification {
  /**
   * Where this action runs in a remote-development setup comes from the shared Docker helper.
   */
  override fun getBehavior(): ActionRemoteBehavior = getDockerActionRemoteBehaviour()

  override fun update(e: AnActionEvent) {
    // Looks up the broad runtime type so that any other node (container, image) takes the else
    // branch and hides the action.
    val target = ServiceViewActionUtils.getTarget(e, DockerRuntimePresentationInterface::class.java)
    if (target is DockerServerRuntimePresentationInterface) {
      // Only visibility is set here; the enabled state is left as it arrives.
      e.presentation.isVisible = true
    }
    else {
      e.presentation.setEnabledAndVisible(false)
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // Update runs on a background thread, so it must not touch UI components.
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    // This lookup asks for a server directly. A null means there is nothing to edit, so the click
    // is ignored.
    val target = ServiceViewActionUtils.getTarget(e, DockerServerRuntimePresentationInterface::class.java)
    if (target == null) return
    target.editConfiguration()
  }
}
