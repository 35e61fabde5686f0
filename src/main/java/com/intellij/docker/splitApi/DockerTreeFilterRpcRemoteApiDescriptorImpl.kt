/*
 * Describes DockerTreeFilterRpc to the fleet RPC layer and serves it on the implementing side.
 * getSignature gives each method's name, parameter serializers and return kind. call unpacks the
 * argument array into a direct call on the implementation, and clientStub builds the calling side.
 * Method names, parameter order and types must agree across getSignature, call and
 * DockerTreeFilterRpcClientStub.
 */
package com.intellij.docker.splitApi

import fleet.rpc.ParameterDescriptor
import fleet.rpc.RemoteApiDescriptor
import fleet.rpc.RemoteKind
import fleet.rpc.RpcSignature

import kotlinx.serialization.serializer

// Maps method names of DockerTreeFilterRpc to their RPC signatures and dispatches incoming calls.
internal object DockerTreeFilterRpcRemoteApiDescriptorImpl : RemoteApiDescriptor<DockerTreeFilterRpc> {
  /**
   * getTreeFilterState takes no parameters and is marked as a Flow of DockerTreeFilterState. The
   * three setters each take one Boolean named value and return Unit. Any other name throws an
   * IllegalStateException.
   */
  @Suppress("UNCHECKED_CAST")
  override fun getSignature(methodName: String): RpcSignature = when (methodName) {
    "getTreeFilterState" -> RpcSignature(
      methodName = "getTreeFilterState",
      parameters = arrayOf(),
      returns = RemoteKind.Flow(RemoteKind.Data(serializer<DockerTreeFilterState>()), false),
    )

    "setStoppedContainersHidden" -> RpcSignature(
      methodName = "setStoppedContainersHidden",
      parameters = arrayOf(
        ParameterDescriptor("value", RemoteKind.Data(serializer<Boolean>())),
    ),
      returns = RemoteKind.Data(serializer<Unit>()),
    )

    "setDevcontainersNodeHidden" -> RpcSignature(
      methodName = "setDevcontainersNodeHidden",
      parameters = arrayOf(
        ParameterDescriptor("value", RemoteKind.Data(serializer<Boolean>())),
    ),
      returns = RemoteKind.Data(serializer<Unit>()),
    )

    "setUntaggedImagesHidden" -> RpcSignature(
      methodName = "setUntaggedImagesHidden",
      parameters = arrayOf(
        ParameterDescriptor("value", RemoteKind.Data(serializer<Boolean>())),
    ),
      returns = RemoteKind.Data(serializer<Unit>()),
    )

    else -> error("com.intellij.docker.splitApi.DockerTreeFilterRpc does not have method $methodName")
  }

  /**
   * For the setters, args[0] is cast to Boolean: a missing argument throws
   * ArrayIndexOutOfBoundsException and a non-Boolean throws ClassCastException. The state Flow is
   * returned without being collected.
   */
  @Suppress("UNCHECKED_CAST")
  override suspend fun call(impl: DockerTreeFilterRpc, methodName: String, args: Array<Any?>): Any? = when (methodName) {
    "getTreeFilterState" -> impl.getTreeFilterState()
    "setStoppedContainersHidden" -> { impl.setStoppedContainersHidden(value = args[0] as Boolean) }
    "setDevcontainersNodeHidden" -> { impl.setDevcontainersNodeHidden(value = args[0] as Boolean) }
    "setUntaggedImagesHidden" -> { impl.setUntaggedImagesHidden(value = args[0] as Boolean) }
    else -> error("com.intellij.docker.splitApi.DockerTreeFilterRpc does not have method $methodName")
  }

  override fun clientStub(proxy: suspend (String, Array<Any?>) -> Any?): DockerTreeFilterRpc {
    return DockerTreeFilterRpcClientStub(proxy)
  }

  override val apiFqn: String get() = "com.intellij.docker.splitApi.DockerTreeFilterRpc"
}
