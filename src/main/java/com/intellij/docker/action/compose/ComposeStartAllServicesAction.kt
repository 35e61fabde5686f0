/*
 * Adds a service-view action that starts every service of the selected compose application. update
 * shows it only while the target is a valid runtime with some service not running. The suspend
 * handler looks up the same target again and hands the work to it.
 */
package com.intellij.docker.action.compose

import com.intellij.docker.action.DockerRuntimeAsyncAction
import com.intellij.docker.runtimes.presentation.ComposeApplicationRuntimePresentationInterface
import com.intellij.docker.ui.utils.getDockerActionRemoteBehaviour
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.Project

internal class ComposeStartAllServicesAction : DockerRuntimeAsyncAction(), ActionRemoteBehaviorSpecification {
  override fun getBehavior(): ActionRemoteBehavior = getDockerActionRemoteBehaviour()

  override fun update(e: AnActionEvent) {
    val application = ServiceViewActionUtils.getTarget(e, ComposeApplicationRuntimePresentationInterface::class.java)
    // Enabled and visible are set together, so a missing target, an invalid runtime or an
    // application whose services all run hides the action instead of greying it out.
    e.presentation.isEnabledAndVisible = application != null && application.isValidRuntime && !application.isAllServicesRunning
  }

  /**
   * BGT runs update on a background thread, so the checks above must not depend on the UI thread.
   */
  override fun getActionUpdateThread()= ActionUpdateThread.BGT

  override suspend fun actionPerformed(e: AnActionEvent, project: Project) {
    val application = ServiceViewActionUtils.getTarget(e, ComposeApplicationRuntimePresentationInterface::class.java)
    // The target is read again instead of being kept from update; if the selection no longer
    // resolves, nothing is started.
    application?.startAllServices()
  }
}
