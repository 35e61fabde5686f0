/*
 * Frontend node for one network, holding its id, name, project and the predefined flag it is
 * given.
 */
package com.intellij.docker.runtimes.presentation

import com.github.dockerjava.api.model.Network
import com.intellij.openapi.project.Project
import java.util.UUID

class DockerNetworkRuntimeImplPresentation(
  override val uniqueId: UUID,
  override val presentableName: String,
  override val project: Project,
  override val isPredefined: Boolean,
) : DockerNetworkRuntimePresentation(), DockerNetworkRuntimeImplPresentationInterface {
  override val network: Network
    get() = TODO()
}
