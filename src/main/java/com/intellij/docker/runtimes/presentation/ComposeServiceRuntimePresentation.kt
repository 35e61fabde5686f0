package com.intellij.docker.runtimes.presentation

import com.intellij.docker.runtimes.presentation.api.DockerParentRuntimePresentationInterface
import com.intellij.openapi.project.Project
import java.util.UUID

/**
 * A service of a compose application: its children are its containers.
 */
class ComposeServiceRuntimePresentation(
  override val uniqueId: UUID,
  override val presentableName: String,
  override val project: Project,
) : DockerRuntimePresentation(), DockerParentRuntimePresentationInterface
