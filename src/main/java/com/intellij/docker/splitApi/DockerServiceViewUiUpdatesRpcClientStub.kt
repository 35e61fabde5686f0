/*
 * Implements DockerServiceViewUiUpdatesRpc on the calling side, using the same pattern as the
 * other stub. Each method packs its arguments into an array in parameter order and hands the array
 * and its own name to invocationHandler. Whatever the handler returns is cast to the declared
 * type. Every two-argument method here sends runtimeId or runtimeIds first and projectId second,
 * so the receiving side must read them in that order.
 */
package com.intellij.docker.splitApi

import com.intellij.ide.rpc.ComponentDirectTransferId
import com.intellij.platform.project.ProjectId
import kotlinx.coroutines.flow.Flow
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class DockerServiceViewUiUpdatesRpcClientStub(val invocationHandler: suspend (String, Array<Any?>) -> Any?): DockerServiceViewUiUpdatesRpc {
  override suspend fun getRuntimeStatusFlow(runtimeId: String, projectId: ProjectId): Flow<DockerStatusDto> {
    return invocationHandler.invoke(
      "getRuntimeStatusFlow",
      arrayOf(
        runtimeId,
        projectId,
      )
    ) as Flow<DockerStatusDto>
  }

  override suspend fun getUiRequestsFlow(projectId: ProjectId): Flow<DockerUiUpdateRequestDto> {
    return invocationHandler.invoke(
      "getUiRequestsFlow",
      arrayOf(
        projectId,
      )
    ) as Flow<DockerUiUpdateRequestDto>
  }

  /**
   * Casting to the nullable type lets a null result pass through, whereas any other type throws
   * ClassCastException.
   */
  override suspend fun getDetailsPresentation(runtimeId: String, projectId: ProjectId): ComponentDirectTransferId? {
    return invocationHandler.invoke(
      "getDetailsPresentation",
      arrayOf(
        runtimeId,
        projectId,
      )
    ) as ComponentDirectTransferId?
  }

  /**
   * The handler must return Unit, otherwise the cast throws ClassCastException.
   */
  override suspend fun disposeDetailsPresentation(runtimeId: String, projectId: ProjectId) {
    invocationHandler.invoke(
      "disposeDetailsPresentation",
      arrayOf(
        runtimeId,
        projectId,
      )
    ) as Unit
  }

  /**
   * The whole list is sent as one array element rather than spread out, so the array always holds
   * exactly two values.
   */
  override suspend fun deleteRuntimes(runtimeIds: List<String>, projectId: ProjectId) {
    invocationHandler.invoke(
      "deleteRuntimes",
      arrayOf(
        runtimeIds,
        projectId,
      )
    ) as Unit
  }
}
