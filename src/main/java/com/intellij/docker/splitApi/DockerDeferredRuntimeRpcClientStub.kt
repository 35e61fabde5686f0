/*
 * Implements the client side of DockerDeferredRuntimeRpc by packing each suspend call into a
 * method name, a positional argument array and the caller's continuation. Through
 * suspendCoroutineUninterceptedOrReturn, whatever the handler returns is returned at once, except
 * COROUTINE_SUSPENDED, which makes the caller wait until the handler resumes the continuation.
 * Argument order here must match the indices the descriptor reads.
 */
package com.intellij.docker.splitApi

import com.intellij.platform.project.ProjectId
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.Flow
import org.jetbrains.annotations.ApiStatus

// Forwards every call, together with the caller's continuation, to the invocation handler.
@ApiStatus.Internal
class DockerDeferredRuntimeRpcClientStub(
  val invocationHandler: (methodName: String, args: Array<Any?>, continuation: Continuation<Any?>) -> Any?
) : DockerDeferredRuntimeRpc {
  /**
   * Arguments go in the order runtimeId, parentServerRuntimeId, projectId, which the descriptor
   * reads as indices 0 to 2.
   */
  override suspend fun getStatusFlow(
    runtimeId: String,
    parentServerRuntimeId: String,
    projectId: ProjectId
  ): Flow<DockerStatusDto> {
    // The cast lets one handler type serve every result type, so the handler must produce a value
    // of the declared type.
    @Suppress("UNCHECKED_CAST")
    return suspendCoroutineUninterceptedOrReturn<Flow<DockerStatusDto>> { continuation ->
      invocationHandler(
        "getStatusFlow",
        arrayOf(runtimeId, parentServerRuntimeId, projectId),
        continuation as Continuation<Any?>
      )
    }
  }

  override suspend fun getJobStatusFlow(runtimeId: String, projectId: ProjectId): Flow<DockerJobStatusDto> {
    @Suppress("UNCHECKED_CAST")
    return suspendCoroutineUninterceptedOrReturn<Flow<DockerJobStatusDto>> { continuation ->
      invocationHandler(
        "getJobStatusFlow",
        arrayOf(runtimeId, projectId),
        continuation as Continuation<Any?>
      )
    }
  }

  /**
   * The handler's result is taken as Unit, with no value to forward.
   */
  override suspend fun stop(runtimeId: String, projectId: ProjectId): Unit {
    @Suppress("UNCHECKED_CAST")
    return suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
      invocationHandler(
        "stop",
        arrayOf(runtimeId, projectId),
        continuation as Continuation<Any?>
      )
    }
  }
}
