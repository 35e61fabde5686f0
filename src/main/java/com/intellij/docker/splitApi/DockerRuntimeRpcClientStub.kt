/*
 * Client-side DockerRuntimeRpc that forwards each call to the supplied handler as a method name
 * and argument array.
 */
package com.intellij.docker.splitApi

import com.intellij.platform.project.ProjectId
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class DockerRuntimeRpcClientStub(val invocationHandler: suspend (methodName: String, args: Array<Any?>) -> Any?): DockerRuntimeRpc {
  /**
   * Arguments go in parameter order, and the handler's result is cast to Unit.
   */
  override suspend fun prune(runtimeId: String, projectId: ProjectId): Unit =
    invocationHandler("prune", arrayOf(runtimeId, projectId)) as Unit
}
