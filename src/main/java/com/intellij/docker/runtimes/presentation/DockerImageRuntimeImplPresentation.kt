/*
 * Frontend node for one image, holding the id, name and project it is built with.
 */
package com.intellij.docker.runtimes.presentation

import com.intellij.openapi.project.Project
import java.util.UUID

class DockerImageRuntimeImplPresentation(
  override val uniqueId: UUID,
  override val presentableName: String,
  override val project: Project,
) : DockerImageRuntimePresentation(), DockerImageRuntimeImplPresentationInterface
