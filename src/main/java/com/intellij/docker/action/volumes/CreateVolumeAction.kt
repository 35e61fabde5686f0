/*
 * Adds a create-volume action for a volumes group node in the service view. One helper resolves
 * the target for both update and actionPerformed, so the two cannot disagree on which type counts.
 */
package com.intellij.docker.action.volumes

import com.intellij.docker.action.DockerRuntimeAsyncAction
import com.intellij.docker.runtimes.presentation.DockerVolumesGroupRuntimePresentationInterface
import com.intellij.docker.ui.utils.getDockerActionRemoteBehaviour
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.Project

internal class CreateVolumeAction : DockerRuntimeAsyncAction(), ActionRemoteBehaviorSpecification {
  companion object {
    /**
     * Yields null unless the event's target is a volumes group; callers treat null as nothing to
     * do.
     */
    private fun getVolumesGroup(e: AnActionEvent): DockerVolumesGroupRuntimePresentationInterface? {
      return ServiceViewActionUtils.getTarget(e, DockerVolumesGroupRuntimePresentationInterface::class.java)
    }
  }

  override fun getBehavior(): ActionRemoteBehavior = getDockerActionRemoteBehaviour()

  override fun update(e: AnActionEvent) {
    // Visibility alone is decided here; a volumes group shows the action, any other node hides it,
    // and enablement is not touched.
    e.presentation.isVisible = getVolumesGroup(e) != null
  }

  override fun getActionUpdateThread()= ActionUpdateThread.BGT

  override suspend fun actionPerformed(e: AnActionEvent, project: Project) {
    // The lookup is repeated when the action runs, so a selection that has changed since update
    // simply skips createVolume.
    getVolumesGroup(e)?.createVolume()
  }
}
