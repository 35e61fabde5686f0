/*
 * Concrete volume node presentation whose id, display name and project are fixed by its
 * constructor.
 */
package com.intellij.docker.runtimes.presentation

import com.github.dockerjava.api.command.InspectVolumeResponse
import com.intellij.openapi.project.Project
import java.util.UUID

/**
 * The display name is shown exactly as passed in, unlike group nodes, which read theirs from the
 * message bundle.
 */
class DockerVolumeRuntimeImplPresentation(
  override val uniqueId: UUID,
  override val presentableName: String,
  override val project: Project,
) : DockerVolumeRuntimePresentation(), DockerVolumeRuntimeImplPresentationInterface {
  companion object {
    private val SHA256 = Regex("[0-9a-f]{64}")
    private fun String?.isSha256(): Boolean {
      return !isNullOrEmpty() && SHA256.matches(this)
    }
  }

  override val volume: InspectVolumeResponse
    get() = TODO()
}
