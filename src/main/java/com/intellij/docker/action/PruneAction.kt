/*
 * Offers a confirmed prune on a Docker server node, or on its containers, images, networks or
 * volumes group, in the Services view. update decides visibility from the selected target.
 * actionPerformed, a suspend function, picks a confirmation message by the target's type, switches
 * to the EDT to ask the user, and calls prune only on a yes. The action keeps no state of its own,
 * and each call reads the target again from the event.
 */
package com.intellij.docker.action

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.presentation.DockerContainersGroupRuntimePresentationInterface
import com.intellij.docker.runtimes.presentation.DockerImagesGroupRuntimePresentationInterface
import com.intellij.docker.runtimes.presentation.DockerNetworksGroupRuntimePresentationInterface
import com.intellij.docker.runtimes.presentation.DockerServerRuntimePresentationInterface
import com.intellij.docker.runtimes.presentation.DockerVolumesGroupRuntimePresentationInterface
import com.intellij.docker.runtimes.presentation.api.DockerGroupRuntimePresentationInterface
import com.intellij.docker.runtimes.presentation.api.DockerParentRuntimePresentationInterface
import com.intellij.docker.runtimes.presentation.api.DockerRuntimePresentationInterface
import com.intellij.docker.ui.utils.getDockerActionRemoteBehaviour
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Action that prunes the selected Docker runtime. Displays a confirmation dialog before proceeding.
 *
 * Targets:
 * - On a server: prune all
 * - On "Containers" group: prune containers
 * - On "Images" group: prune images
 * - On "Networks" group: prune networks
 * - On "Volumes" group: prune volumes
 *
 * Visibility:
 * - Visible on connected server runtimes or on container, image, network, or volume groups.
 */
class PruneAction : DockerRuntimeAsyncAction(), ActionRemoteBehaviorSpecification {
  override fun getBehavior(): ActionRemoteBehavior {
    return getDockerActionRemoteBehaviour()
  }

  /**
   * A server node shows the action only when a project is open and the server reports itself
   * connected. Any other case falls through to the group check, so a disconnected server is hidden
   * because it is none of the four group types.
   */
  override fun update(e: AnActionEvent) {
    val serverNode = ServiceViewActionUtils.getTarget(e, DockerServerRuntimePresentationInterface::class.java)
    if (e.project != null && serverNode != null && serverNode.isConnected) {
      e.presentation.isVisible = true
    }
    else {
      val groupNode = ServiceViewActionUtils.getTarget(e, DockerGroupRuntimePresentationInterface::class.java)
      e.presentation.isVisible = groupNode is DockerContainersGroupRuntimePresentationInterface
                               || groupNode is DockerImagesGroupRuntimePresentationInterface
                               || groupNode is DockerNetworksGroupRuntimePresentationInterface
                               || groupNode is DockerVolumesGroupRuntimePresentationInterface
    }
  }

  /**
   * update only reads the target from the event and touches no Swing components, so it can run on
   * a background thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override suspend fun actionPerformed(e: AnActionEvent, project: Project) {
    val runtime = ServiceViewActionUtils.getTarget(e, DockerRuntimePresentationInterface::class.java)
    // The branch order matches update: a server gets the prune-everything message and a group gets
    // a message naming its kind. Any other target returns before a dialog is shown, so nothing is
    // pruned.
    val message = when (runtime) {
      is DockerServerRuntimePresentationInterface -> DockerBundle.message("PruneAction.dialog.all.message")
      is DockerContainersGroupRuntimePresentationInterface -> DockerBundle.message("PruneAction.dialog.containers.message")
      is DockerNetworksGroupRuntimePresentationInterface -> DockerBundle.message("PruneAction.dialog.networks.message")
      is DockerVolumesGroupRuntimePresentationInterface -> DockerBundle.message("PruneAction.dialog.volumes.message")
      is DockerImagesGroupRuntimePresentationInterface -> DockerBundle.message("PruneAction.dialog.images.message")
      else -> return
    }

    // The modal yes/no dialog has to be shown on the EDT. prune is called in the same block only
    // after a yes, and the cast relies on every type matched above also being a
    // DockerParentRuntimePresentationInterface.
    withContext(Dispatchers.EDT) {
      val title = DockerBundle.message("action.Docker.RemoteServers.Prune.text")
      if (MessageDialogBuilder.yesNo(title, message).ask(project)) {
        (runtime as DockerParentRuntimePresentationInterface).prune()
      }
    }
  }
}
