/*
 * Describes DockerDeferredRuntimeRpc to the fleet RPC layer. On the receiving side, call
 * dispatches by method name to a real implementation. On the calling side, clientStub builds the
 * stub, and getSignature supplies the serializers for each method's parameters and result. The
 * argument indices in call, the stub's argument arrays and the parameter lists in getSignature
 * must all use the same order.
 */
package com.intellij.docker.splitApi

import com.intellij.platform.project.ProjectId
import fleet.rpc.ParameterDescriptor
import fleet.rpc.RemoteApiDescriptor
import fleet.rpc.RemoteKind
import fleet.rpc.RpcSignature
import kotlin.coroutines.Continuation
import kotlinx.serialization.builtins.serializer
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object DockerDeferredRuntimeRpcRemoteApiDescriptorImpl : RemoteApiDescriptor<DockerDeferredRuntimeRpc> {
  /**
   * The fully qualified interface name, repeated in the error messages below.
   */
  override val apiFqn: String
    get() = "com.intellij.docker.splitApi.DockerDeferredRuntimeRpc"

  override suspend fun call(impl: DockerDeferredRuntimeRpc, methodName: String, args: Array<Any?>): Any? {
    // For example, "stop" with ["r1", projectId] calls impl.stop("r1", projectId). A shorter array
    // throws an index error, and a wrongly typed element throws ClassCastException.
    return when (methodName) {
      "getStatusFlow" -> impl.getStatusFlow(
        runtimeId = args[0] as String,
        parentServerRuntimeId = args[1] as String,
        projectId = args[2] as ProjectId
      )
      "getJobStatusFlow" -> impl.getJobStatusFlow(
        runtimeId = args[0] as String,
        projectId = args[1] as ProjectId
      )
      "stop" -> impl.stop(
        runtimeId = args[0] as String,
        projectId = args[1] as ProjectId
      )
      else -> throw IllegalStateException("com.intellij.docker.splitApi.DockerDeferredRuntimeRpc does not have method ${methodName}")
    }
  }

  @Suppress("UNCHECKED_CAST")
  override fun clientStub(proxy: suspend (String, Array<Any?>) -> Any?): DockerDeferredRuntimeRpc {
    // The cast treats the suspend proxy as a plain function that takes a continuation as its extra
    // last argument, which is how the stub invokes it.
    return DockerDeferredRuntimeRpcClientStub(proxy as (String, Array<Any?>, Continuation<Any?>) -> Any?)
  }

  override fun getSignature(methodName: String): RpcSignature {
    // Both flow methods describe their result as RemoteKind.Flow wrapping the element's Data
    // serializer, while stop returns Data with the Unit serializer.
    return when(methodName) {
      "getStatusFlow" -> RpcSignature(
        "getStatusFlow",
        arrayOf(
          ParameterDescriptor("runtimeId", RemoteKind.Data(String.serializer())),
          ParameterDescriptor("parentServerRuntimeId", RemoteKind.Data(String.serializer())),
          ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer()))),
        RemoteKind.Flow(RemoteKind.Data(DockerStatusDto.serializer()), false))
      "getJobStatusFlow" -> RpcSignature(
        "getJobStatusFlow",
        arrayOf(
          ParameterDescriptor("runtimeId", RemoteKind.Data(String.serializer())),
          ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer()))),
        RemoteKind.Flow(RemoteKind.Data(DockerJobStatusDto.serializer()), false))
      "stop" -> RpcSignature(
        "stop",
        arrayOf(
          ParameterDescriptor("runtimeId", RemoteKind.Data(String.serializer())),
          ParameterDescriptor("projectId", RemoteKind.Data(ProjectId.serializer()))),
        RemoteKind.Data(Unit.serializer()))
      else -> throw IllegalStateException("com.intellij.docker.splitApi.DockerDeferredRuntimeRpc does not have method $methodName")
    }
  }
}
