/*
 * Presentation of the networks group node: its name comes from the Docker message bundle, and
 * network creation is handed to the networks-group RPC service.
 */
package com.intellij.docker.runtimes.presentation

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.splitApi.DockerNetworksGroupRpc
import com.intellij.openapi.project.Project
import com.intellij.platform.project.projectId
import java.util.UUID

class NetworksGroupRuntimePresentation(
  override val uniqueId: UUID,
  override val project: Project,
) : DockerRuntimePresentation(), DockerNetworksGroupRuntimePresentationInterface {
  override val presentableName: String
    get() = DockerBundle.message("DockerGroupRuntime.NetworksGroup.groupName")

  /**
   * Sends the group id as a string plus the project id, so the service can find this group.
   */
  override suspend fun createNetwork() {
    DockerNetworksGroupRpc.getInstance().createNetwork(uniqueId.toString(), project.projectId())
  }
}
