/*
 * Offers a pull-image action on two kinds of service-view node, a Docker server and an images
 * group. update picks visibility and enablement from the target's kind. actionPerformed does not
 * pull anything itself; it moves to or selects the images group.
 */
package com.intellij.docker.action.images

import com.intellij.docker.runtimes.presentation.DockerImagesGroupRuntimePresentationInterface
import com.intellij.docker.runtimes.presentation.DockerServerRuntimePresentationInterface
import com.intellij.docker.runtimes.presentation.ImagesGroupRuntimePresentation
import com.intellij.docker.runtimes.presentation.api.DockerRuntimePresentationInterface
import com.intellij.docker.ui.utils.getDockerActionRemoteBehaviour
import com.intellij.docker.ui.utils.select
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAwareAction

internal class PullImageAction : DumbAwareAction(), ActionRemoteBehaviorSpecification {
  override fun getBehavior(): ActionRemoteBehavior = getDockerActionRemoteBehaviour()

  override fun update(e: AnActionEvent) {
    val runtime = ServiceViewActionUtils.getTarget(e, DockerRuntimePresentationInterface::class.java)
    // The target is fetched as the common runtime interface and the when branches on its kind; any
    // other node, or no target at all, falls to else.
    when (runtime) {
      is DockerServerRuntimePresentationInterface -> {
        e.presentation.isVisible = true
        // A server node stays visible but is enabled only while connected, so a disconnected
        // server shows a greyed-out entry.
        e.presentation.isEnabled = runtime.isConnected
      }
      is DockerImagesGroupRuntimePresentationInterface -> {
        // An images group is always offered, with no connection check.
        e.presentation.isEnabledAndVisible = true
      }
      else -> {
        // Clearing both flags hides the action entirely for unrelated nodes.
        e.presentation.isEnabledAndVisible = false
      }
    }
  }

  override fun getActionUpdateThread()= ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    // A server navigates to its images group; an images group selects itself, so both end on the
    // group whose panel pulls.
    ServiceViewActionUtils.getTarget(e, DockerServerRuntimePresentationInterface::class.java)?.navigateToImages()
    // Both lookups run in turn, and each call is skipped when its lookup returns null.
    ServiceViewActionUtils.getTarget(e, ImagesGroupRuntimePresentation::class.java)?.select()
  }
}
