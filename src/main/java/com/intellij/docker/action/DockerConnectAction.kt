/*
 * Offers a connect command for the Docker server selected in the service view, shown only while
 * that server is disconnected. The inherited async base class launches the connect call in a
 * coroutine under background progress and runs it on the UI thread.
 */
package com.intellij.docker.action

import com.intellij.docker.runtimes.presentation.DockerServerRuntimePresentationInterface
import com.intellij.docker.ui.utils.getDockerActionRemoteBehaviour
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.Project

class DockerConnectAction : DockerRuntimeAsyncAction(), ActionRemoteBehaviorSpecification {
  override fun getBehavior(): ActionRemoteBehavior = getDockerActionRemoteBehaviour()

  override suspend fun actionPerformed(e: AnActionEvent, project: Project) {
    // With no server as the target, connect is not called and the action ends without effect.
    ServiceViewActionUtils.getTarget(e, DockerServerRuntimePresentationInterface::class.java)?.connect()
  }

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    val server = ServiceViewActionUtils.getTarget(e, DockerServerRuntimePresentationInterface::class.java)
    // The action is hidden, not just disabled, when there is no server or it is already connected;
    // for a given server exactly one of connect and disconnect is shown.
    presentation.setEnabledAndVisible(server != null && !server.isConnected)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
