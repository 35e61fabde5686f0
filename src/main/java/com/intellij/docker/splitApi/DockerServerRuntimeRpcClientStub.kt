/*
 * Implements DockerServerRuntimeRpc on the calling side. Each method puts its arguments into an
 * array in parameter order, passes that array and the method's name to invocationHandler, and
 * casts the result to the declared return type. The receiving side reads arguments by position, so
 * the array order has to match the method's parameter order.
 */
package com.intellij.docker.splitApi

import com.intellij.platform.project.ProjectId
import kotlinx.coroutines.flow.Flow
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class DockerServerRuntimeRpcClientStub(val invocationHandler: suspend (String, Array<Any?>) -> Any?): DockerServerRuntimeRpc {
  /**
   * The cast to Flow is unchecked, so a wrong element type only shows up when the flow's values
   * are used.
   */
  override suspend fun getServerRuntimeFlow(projectId: ProjectId): Flow<DockerServerRuntimeEventDto> {
    return invocationHandler.invoke(
      "getServerRuntimeFlow",
      arrayOf(
        projectId,
      )
    ) as Flow<DockerServerRuntimeEventDto>
  }

  override suspend fun getOrCreateConnection(projectId: ProjectId, serverId: String): Boolean {
    return invocationHandler.invoke(
      "getOrCreateConnection",
      arrayOf(
        projectId,
        serverId,
      )
    ) as Boolean
  }

  /**
   * This is the only method here that sends serverId before projectId, following its own parameter
   * order.
   */
  override suspend fun getDockerServerRuntimeDisposalStatusFlow(serverId: String, projectId: ProjectId): Flow<Boolean> {
    return invocationHandler.invoke(
      "getDockerServerRuntimeDisposalStatusFlow",
      arrayOf(
        serverId,
        projectId,
      )
    ) as Flow<Boolean>
  }

  /**
   * Any result that is not Unit makes the cast throw ClassCastException, so the handler has to
   * return Unit for the four methods that return nothing.
   */
  override suspend fun connectToKnownDockerServers(projectId: ProjectId) {
    invocationHandler.invoke(
      "connectToKnownDockerServers",
      arrayOf(
        projectId,
      )
    ) as Unit
  }

  override suspend fun connect(projectId: ProjectId, runtimeId: String) {
    invocationHandler.invoke(
      "connect",
      arrayOf(
        projectId,
        runtimeId,
      )
    ) as Unit
  }

  override suspend fun disconnect(projectId: ProjectId, runtimeId: String) {
    invocationHandler.invoke(
      "disconnect",
      arrayOf(
        projectId,
        runtimeId,
      )
    ) as Unit
  }

  override suspend fun editConfiguration(projectId: ProjectId, runtimeId: String) {
    invocationHandler.invoke(
      "editConfiguration",
      arrayOf(
        projectId,
        runtimeId,
      )
    ) as Unit
  }

  override suspend fun deleteConnection(projectId: ProjectId, runtimeId: String) {
    invocationHandler.invoke(
      "deleteConnection",
      arrayOf(
        projectId,
        runtimeId,
      )
    ) as Unit
  }
}
