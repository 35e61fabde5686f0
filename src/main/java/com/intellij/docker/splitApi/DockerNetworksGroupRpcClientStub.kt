/*
 * Client-side form of the network group RPC: every call is handed to the supplied invocation
 * handler as a method name plus an argument array, in the same order the descriptor's call reads
 * them.
 */
package com.intellij.docker.splitApi

import com.intellij.platform.project.ProjectId
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class DockerNetworksGroupRpcClientStub(val invocationHandler: suspend (methodName: kotlin.String, args: kotlin.Array<kotlin.Any?>) -> kotlin.Any?) : DockerNetworksGroupRpc {
  /**
   * The handler's result is cast to Unit, so a reply that is not Unit throws ClassCastException
   * here.
   */
  override suspend fun createNetwork(groupId: String, projectId: ProjectId): Unit = invocationHandler("createNetwork", arrayOf(groupId, projectId)) as Unit
}
