/*
 * Maps the network group RPC interface onto the name-based form used by the RPC layer.
 * getSignature describes parameters and return type with their serializers, call dispatches a name
 * and argument array to a real implementation, and clientStub wraps a proxy function into a stub
 * that produces such calls. The method name and argument positions must agree across all three and
 * the client stub, because arguments are matched by index, not by name.
 */
package com.intellij.docker.splitApi

import com.intellij.platform.project.ProjectId
import fleet.rpc.ParameterDescriptor
import fleet.rpc.RemoteApiDescriptor
import fleet.rpc.RemoteKind
import fleet.rpc.RpcSignature
import kotlin.Unit
import kotlinx.serialization.builtins.serializer
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object DockerNetworksGroupRpcRemoteApiDescriptorImpl : RemoteApiDescriptor<DockerNetworksGroupRpc> {
  /**
   * Fully qualified interface name identifying this API; the same text appears in the
   * unknown-method errors below.
   */
  override val apiFqn: kotlin.String
    get() {
      return "com.intellij.docker.splitApi.DockerNetworksGroupRpc"
    }

  override fun getSignature(methodName: kotlin.String): RpcSignature {
    when (methodName) {
      "createNetwork" -> {
        // groupId is sent with the String serializer and projectId with ProjectId's serializer, in
        // that order; the return kind is Unit.
        return RpcSignature(methodName = "createNetwork",
                            parameters = arrayOf(ParameterDescriptor(name = "groupId",
                                                                     kind = RemoteKind.Data(kotlin.String.serializer())),
                                                 ParameterDescriptor(name = "projectId", kind = RemoteKind.Data(com.intellij.platform.project.ProjectId.serializer()))),
                            returns = RemoteKind.Data(kotlin.Unit.serializer()))
      }
      else -> {
        // Any other name fails with IllegalStateException naming the interface and the method.
        error("com.intellij.docker.splitApi.DockerNetworksGroupRpc does not have method ${methodName}")
      }
    }
  }

  override suspend fun call(impl: DockerNetworksGroupRpc, methodName: kotlin.String, args: kotlin.Array<kotlin.Any?>): kotlin.Any? {
    when (methodName) {
      "createNetwork" -> {
        // Arguments are read by position: index 0 must be a String and index 1 a ProjectId, or the
        // cast throws.
        impl.createNetwork(groupId = args[0] as String, projectId = args[1] as ProjectId)
        // Returns Unit explicitly so the result matches the Unit return kind declared in the
        // signature.
        return Unit
      }
      else -> {
        error("com.intellij.docker.splitApi.DockerNetworksGroupRpc does not have method ${methodName}")
      }
    }
  }

  override fun clientStub(proxy: suspend (methodName: kotlin.String, args: kotlin.Array<kotlin.Any?>) -> kotlin.Any?): DockerNetworksGroupRpc {
    return DockerNetworksGroupRpcClientStub(proxy)
  }
}
