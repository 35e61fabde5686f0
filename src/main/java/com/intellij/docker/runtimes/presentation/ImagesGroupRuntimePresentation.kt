/*
 * Presentation of the images group node, holding its id and project and reading its display name
 * from the Docker message bundle.
 */
package com.intellij.docker.runtimes.presentation

import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.project.Project
import java.util.UUID

class ImagesGroupRuntimePresentation(
  override val uniqueId: UUID,
  override val project: Project,
) : DockerRuntimePresentation(), DockerImagesGroupRuntimePresentationInterface {
  override val presentableName: String
    get() = DockerBundle.message("DockerGroupRuntime.ImagesGroup.groupName")
}
