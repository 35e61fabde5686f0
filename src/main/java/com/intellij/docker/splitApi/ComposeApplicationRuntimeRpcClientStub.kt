/*
 * Client side of ComposeApplicationRuntimeRpc. Each call is forwarded to the invocation handler as
 * a method name plus an argument array, together with the caller's continuation.
 */
package com.intellij.docker.splitApi

import com.intellij.platform.project.ProjectId
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.functions.Function3
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class ComposeApplicationRuntimeRpcClientStub(
  val invocationHandler: Function3<String, Array<Any?>, Continuation<Any?>?, Any?>,
) : ComposeApplicationRuntimeRpc {

  override suspend fun startAllServices(runtimeId: String, projectId: ProjectId) {
    // The handler can return a result at once, or return COROUTINE_SUSPENDED and resume the given
    // continuation later.
    return suspendCoroutineUninterceptedOrReturn { continuation ->
      @Suppress("UNCHECKED_CAST")
      invocationHandler("startAllServices",
                        arrayOf(runtimeId, projectId),
                        continuation as Continuation<Any?>)
    }
  }
}
