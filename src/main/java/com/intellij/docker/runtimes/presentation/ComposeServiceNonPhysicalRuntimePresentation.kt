package com.intellij.docker.runtimes.presentation

import com.intellij.openapi.project.Project
import java.util.UUID

/**
 * A service of a compose application that has no containers.
 */
class ComposeServiceNonPhysicalRuntimePresentation(
  override val uniqueId: UUID,
  override val presentableName: String,
  override val project: Project,
) : DockerRuntimePresentation()
