/*
 * Frontend node for the dev containers group; like the containers group it takes just an id and a
 * project and shows a fixed localized label.
 */
package com.intellij.docker.runtimes.presentation

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.presentation.api.DockerGroupRuntimePresentationInterface
import com.intellij.openapi.project.Project
import java.util.UUID

class DevcontainersGroupRuntimePresentation(
  override val uniqueId: UUID,
  override val project: Project,
) : DockerRuntimePresentation(), DockerGroupRuntimePresentationInterface {
  override val presentableName: String
    get() = DockerBundle.message("DockerGroupRuntime.DevcontainersGroup.groupName")
}
