package com.intellij.docker.runtimes.presentation

import com.intellij.openapi.project.Project
import java.util.UUID

/**
 * A container.
 */
class DockerApplicationRuntimePresentation(
  override val uniqueId: UUID,
  override val presentableName: String,
  override val project: Project,
) : DockerPhysicalRuntimePresentation()
