/*
 * Frontend node for the containers group, whose name is a fixed localized label rather than a
 * value passed in.
 */
package com.intellij.docker.runtimes.presentation

import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.project.Project
import java.util.UUID

class ContainersGroupRuntimePresentation(
  override val uniqueId: UUID,
  override val project: Project,
) : DockerRuntimePresentation(), DockerContainersGroupRuntimePresentationInterface {
  override val presentableName: String
    get() = DockerBundle.message("DockerGroupRuntime.ContainersGroup.groupName")
}
