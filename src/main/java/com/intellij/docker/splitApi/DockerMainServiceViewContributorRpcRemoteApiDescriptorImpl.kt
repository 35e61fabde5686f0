/*
 * Connects the contributor RPC interface to the RPC layer in three ways. Incoming calls are
 * dispatched by method name to an implementation. Each method's parameters and Unit return are
 * described for serialization. A client stub is built that sends outgoing calls through a proxy.
 * Both directions depend on the same method-name strings.
 */
package com.intellij.docker.splitApi

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object DockerMainServiceViewContributorRpcRemoteApiDescriptorImpl :
  fleet.rpc.RemoteApiDescriptor<DockerMainServiceViewContributorRpc> {

  override val apiFqn: String get() = "com.intellij.docker.splitApi.DockerMainServiceViewContributorRpc"

  /**
   * Unknown names fail through error with an IllegalStateException. args[0] is cast to ProjectId
   * without a check, so the stub's one-element array works, while an empty array would throw an
   * index-out-of-bounds exception.
   */
  override suspend fun call(impl: DockerMainServiceViewContributorRpc, methodName: String, args: Array<kotlin.Any?>): kotlin.Any? = when {
    methodName == "addDefaultServerAfterServiceViewOpeningIfNeeded" -> {
      impl.addDefaultServerAfterServiceViewOpeningIfNeeded()
    }
    methodName == "connectToKnownDockerServers" -> {
      impl.connectToKnownDockerServers(args[0] as com.intellij.platform.project.ProjectId)
    }
    else -> error("com.intellij.docker.splitApi.DockerMainServiceViewContributorRpc does not have method $methodName")
  }

  /**
   * Each signature pairs parameter names with kotlinx serializers; both methods return Unit,
   * serialized as data.
   */
  override fun getSignature(methodName: String): fleet.rpc.RpcSignature = when {
    methodName == "addDefaultServerAfterServiceViewOpeningIfNeeded" -> {
      fleet.rpc.RpcSignature(
        methodName = "addDefaultServerAfterServiceViewOpeningIfNeeded",
        parameters = arrayOf(),
        returns = fleet.rpc.RemoteKind.Data(kotlinx.serialization.serializer<kotlin.Unit>())
      )
    }
    methodName == "connectToKnownDockerServers" -> {
      fleet.rpc.RpcSignature(
        methodName = "connectToKnownDockerServers",
        parameters = arrayOf(
          fleet.rpc.ParameterDescriptor(
            name = "projectId",
            kind = fleet.rpc.RemoteKind.Data(kotlinx.serialization.serializer<com.intellij.platform.project.ProjectId>())
          )
        ),
        returns = fleet.rpc.RemoteKind.Data(kotlinx.serialization.serializer<kotlin.Unit>())
      )
    }
    else -> error("com.intellij.docker.splitApi.DockerMainServiceViewContributorRpc does not have method $methodName")
  }

  override fun clientStub(proxy: suspend (String, Array<kotlin.Any?>) -> kotlin.Any?):
      com.intellij.docker.splitApi.DockerMainServiceViewContributorRpc =
    com.intellij.docker.splitApi.DockerMainServiceViewContributorRpcClientStub(proxy)
}
