/*
 * Lets the user stop a deferred Docker runtime from the Services view while it is still active.
 * update and actionPerformed each look up the same deferred target and check isActive on their
 * own.
 */
package com.intellij.docker.action

import com.intellij.docker.runtimes.presentation.DockerDeferredRuntimePresentationInterface
import com.intellij.docker.ui.utils.getDockerActionRemoteBehaviour
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAwareAction

/**
 * Applies to deferred runtimes only.
 * Stops the selected deferred runtime while it is still active.
 */
class StopDeployAction : DumbAwareAction(), ActionRemoteBehaviorSpecification {
  override fun getBehavior(): ActionRemoteBehavior = getDockerActionRemoteBehaviour()

  override fun update(e: AnActionEvent) {
    val promise = ServiceViewActionUtils.getTarget(e, DockerDeferredRuntimePresentationInterface::class.java)
    e.presentation.setEnabledAndVisible(promise != null && promise.isActive())

  }

  override fun actionPerformed(e: AnActionEvent) {
    val promise = ServiceViewActionUtils.getTarget(e, DockerDeferredRuntimePresentationInterface::class.java)
    // The active check is repeated because the runtime may have finished between the last update
    // and the click, and in that case stop is skipped.
    if (promise != null && promise.isActive()) {
      promise.stop()
    }
  }

  /**
   * update only queries the target's state, so it runs on a background thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

}
