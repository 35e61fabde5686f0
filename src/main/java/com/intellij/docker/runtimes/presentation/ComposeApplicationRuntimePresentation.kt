/*
 * Frontend node for a compose application: it counts as valid until disposed, reads its run state
 * from the status last reported for it, and forwards a start request to the backend over RPC.
 */
package com.intellij.docker.runtimes.presentation

import com.intellij.docker.DockerComposeStatus
import com.intellij.docker.runtimes.ComposeServiceStatus
import com.intellij.docker.splitApi.ComposeApplicationRuntimeRpc
import com.intellij.openapi.project.Project
import com.intellij.platform.project.projectId
import java.util.UUID

class ComposeApplicationRuntimePresentation(
  override val uniqueId: UUID,
  override val presentableName: String,
  override val project: Project,
) : DockerRuntimePresentation(), ComposeApplicationRuntimePresentationInterface {
  override val isValidRuntime: Boolean
    get() = !isDisposed

  /**
   * The backend reports the application as up only when every service runs.
   */
  override val isAllServicesRunning: Boolean
    get() = (status as? DockerComposeStatus.Project)?.status == ComposeServiceStatus.UP

  override suspend fun startAllServices() {
    // The id travels as a string, which the backend resolves with findRuntime; an id it does not
    // know as a compose application makes the call do nothing there.
    ComposeApplicationRuntimeRpc.getInstance().startAllServices(uniqueId.toString(), project.projectId())
  }
}
