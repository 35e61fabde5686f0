/*
 * Describes DockerRuntimeRpc to the fleet RPC layer, so calls can travel between processes. On the
 * receiving side, call dispatches by method name to a real implementation. getSignature gives the
 * serializers for each method's parameters and result. clientStub builds the sending-side proxy.
 * The "prune" name and argument positions must match what DockerRuntimeRpcClientStub sends.
 */
package com.intellij.docker.splitApi

import com.intellij.platform.project.ProjectId
import fleet.rpc.ParameterDescriptor
import fleet.rpc.RemoteApiDescriptor
import fleet.rpc.RemoteKind
import fleet.rpc.RpcSignature
import kotlinx.serialization.builtins.serializer
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object DockerRuntimeRpcRemoteApiDescriptorImpl : RemoteApiDescriptor<DockerRuntimeRpc> {

  override val apiFqn: String
    get() = "com.intellij.docker.splitApi.DockerRuntimeRpc"
  /**
   * Arguments are read by position and cast, so their order must match the signature; an unknown
   * name throws IllegalStateException.
   */
  override suspend fun call(impl: DockerRuntimeRpc, methodName: String, args: Array<Any?>): Any? = when (methodName) {
    "prune" -> impl.prune(args[0] as String, args[1] as ProjectId)
    else -> error("com.intellij.docker.splitApi.DockerRuntimeRpc does not have method $methodName")
  }

  /**
   * Both parameters and the Unit result are sent as serialized data.
   */
  override fun getSignature(methodName: String): RpcSignature = when (methodName) {
    "prune" -> RpcSignature("prune", arrayOf(
      ParameterDescriptor("runtimeId", RemoteKind.Data(String.serializer())), 
      ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer()))), 
      RemoteKind.Data(Unit.serializer()))
    else -> error("com.intellij.docker.splitApi.DockerRuntimeRpc does not have method $methodName")
  }

  override fun clientStub(proxy: suspend (methodName: String, args: Array<Any?>) -> Any?): DockerRuntimeRpc =
    DockerRuntimeRpcClientStub(proxy)
}
