/*
 * Offers a disconnect command for the Docker server selected in the service view; its update is
 * the mirror of the connect action's and shows it only for a connected server. Unlike connect, it
 * does not use the async base class. It blocks under a modal progress dialog until disconnect
 * returns, so the user cannot work in the IDE meanwhile.
 */
package com.intellij.docker.action

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.presentation.DockerServerRuntimePresentationInterface
import com.intellij.docker.ui.utils.getDockerActionRemoteBehaviour
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.platform.ide.progress.runWithModalProgressBlocking

class DockerDisconnectAction : DumbAwareAction(), ActionRemoteBehaviorSpecification {
  override fun getBehavior(): ActionRemoteBehavior = getDockerActionRemoteBehaviour()

  override fun actionPerformed(e: AnActionEvent) {
    val runtime = ServiceViewActionUtils.getTarget(e, DockerServerRuntimePresentationInterface::class.java)
    val project = e.project
    // The modal progress needs a project, so without one the action does nothing.
    if (project != null) {
      runWithModalProgressBlocking(project, DockerBundle.message("modal.progress.title.disconnecting")) {
        runtime?.disconnect()
      }
    }
  }

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    val server = ServiceViewActionUtils.getTarget(e, DockerServerRuntimePresentationInterface::class.java)
    // Visible and enabled only for a server whose isConnected is true.
    presentation.setEnabledAndVisible(server != null && server.isConnected)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // Update only reads the target and its connection flag, so it can run on a background thread.
    return ActionUpdateThread.BGT
  }
}
