/*
 * Describes DockerServerRuntimeRpc to the fleet.rpc layer. getSignature gives each method's
 * parameter names, the serializer for each parameter and the kind of its result. call routes an
 * incoming method name and argument array to a real implementation. clientStub wraps a proxy
 * function in DockerServerRuntimeRpcClientStub. The stub, getSignature and call all have to agree
 * on the method names and the argument order. For an unknown name, both getSignature and call
 * throw IllegalStateException with a message that includes apiFqn.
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
object DockerServerRuntimeRpcRemoteApiDescriptorImpl: RemoteApiDescriptor<DockerServerRuntimeRpc> {
  /**
   * Parameters are listed in the same order as the stub's argument arrays. Results that are flows
   * are wrapped as RemoteKind.Flow around a Data kind. Methods that return nothing still declare a
   * result, using Unit's serializer.
   */
  override fun getSignature(methodName: String): RpcSignature = when (methodName) {
    "getServerRuntimeFlow" -> RpcSignature(
      "getServerRuntimeFlow",
      arrayOf(
        ParameterDescriptor(
          name = "projectId",
          kind = RemoteKind.Data(ProjectId.serializer()),
        ),
      ),
      RemoteKind.Flow(RemoteKind.Data(DockerServerRuntimeEventDto.serializer()), false),
    )
    "getOrCreateConnection" -> RpcSignature(
      "getOrCreateConnection",
      arrayOf(
        ParameterDescriptor(
          name = "projectId",
          kind = RemoteKind.Data(ProjectId.serializer()),
        ),
        ParameterDescriptor(
          name = "serverId",
          kind = RemoteKind.Data(kotlin.String.serializer()),
        ),
      ),
      RemoteKind.Data(kotlin.Boolean.serializer()),
    )
    "getDockerServerRuntimeDisposalStatusFlow" -> RpcSignature(
      "getDockerServerRuntimeDisposalStatusFlow",
      arrayOf(
        ParameterDescriptor(
          name = "serverId",
          kind = RemoteKind.Data(kotlin.String.serializer()),
        ),
        ParameterDescriptor(
          name = "projectId",
          kind = RemoteKind.Data(ProjectId.serializer()),
        ),
      ),
      RemoteKind.Flow(RemoteKind.Data(kotlin.Boolean.serializer()), false),
    )
    "connectToKnownDockerServers" -> RpcSignature(
      "connectToKnownDockerServers",
      arrayOf(
        ParameterDescriptor(
          name = "projectId",
          kind = RemoteKind.Data(ProjectId.serializer()),
        ),
      ),
      RemoteKind.Data(kotlin.Unit.serializer()),
    )
    "connect" -> RpcSignature(
      "connect",
      arrayOf(
        ParameterDescriptor(
          name = "projectId",
          kind = RemoteKind.Data(ProjectId.serializer()),
        ),
        ParameterDescriptor(
          name = "runtimeId",
          kind = RemoteKind.Data(kotlin.String.serializer()),
        ),
      ),
      RemoteKind.Data(kotlin.Unit.serializer()),
    )
    "disconnect" -> RpcSignature(
      "disconnect",
      arrayOf(
        ParameterDescriptor(
          name = "projectId",
          kind = RemoteKind.Data(ProjectId.serializer()),
        ),
        ParameterDescriptor(
          name = "runtimeId",
          kind = RemoteKind.Data(kotlin.String.serializer()),
        ),
      ),
      RemoteKind.Data(kotlin.Unit.serializer()),
    )
    "editConfiguration" -> RpcSignature(
      "editConfiguration",
      arrayOf(
        ParameterDescriptor(
          name = "projectId",
          kind = RemoteKind.Data(ProjectId.serializer()),
        ),
        ParameterDescriptor(
          name = "runtimeId",
          kind = RemoteKind.Data(kotlin.String.serializer()),
        ),
      ),
      RemoteKind.Data(kotlin.Unit.serializer()),
    )
    "deleteConnection" -> RpcSignature(
      "deleteConnection",
      arrayOf(
        ParameterDescriptor(
          name = "projectId",
          kind = RemoteKind.Data(ProjectId.serializer()),
        ),
        ParameterDescriptor(
          name = "runtimeId",
          kind = RemoteKind.Data(kotlin.String.serializer()),
        ),
      ),
      RemoteKind.Data(kotlin.Unit.serializer()),
    )
    else -> error("${this.apiFqn} does not have method $methodName")
  }

  /**
   * Arguments are read by position and cast to the parameter types. For example, call(impl,
   * "connect", arrayOf(projectId, "r1")) runs impl.connect(projectId, "r1"). An array that is too
   * short throws an index exception, and a value of the wrong type throws ClassCastException.
   */
  override suspend fun call(
    impl: DockerServerRuntimeRpc,
    methodName: String,
    args: Array<Any?>,
  ): Any? = when (methodName) {
    "getServerRuntimeFlow" -> impl.getServerRuntimeFlow(
      args[0] as ProjectId,
    )
    "getOrCreateConnection" -> impl.getOrCreateConnection(
      args[0] as ProjectId,
      args[1] as String,
    )
    "getDockerServerRuntimeDisposalStatusFlow" -> impl.getDockerServerRuntimeDisposalStatusFlow(
      args[0] as String,
      args[1] as ProjectId,
    )
    "connectToKnownDockerServers" -> impl.connectToKnownDockerServers(
      args[0] as ProjectId,
    )
    "connect" -> impl.connect(
      args[0] as ProjectId,
      args[1] as String,
    )
    "disconnect" -> impl.disconnect(
      args[0] as ProjectId,
      args[1] as String,
    )
    "editConfiguration" -> impl.editConfiguration(
      args[0] as ProjectId,
      args[1] as String,
    )
    "deleteConnection" -> impl.deleteConnection(
      args[0] as ProjectId,
      args[1] as String,
    )
    else -> error("${this.apiFqn} does not have method $methodName")
  }

  /**
   * Every call on the returned stub goes through proxy, so the transport is supplied by whoever
   * calls clientStub.
   */
  override fun clientStub(proxy: suspend (methodName: String, args: Array<Any?>) -> Any?): DockerServerRuntimeRpc = DockerServerRuntimeRpcClientStub(proxy)

  /**
   * Appears in the error messages of getSignature and call for method names that are not known.
   */
  override val apiFqn: String
    get() = "com.intellij.docker.splitApi.DockerServerRuntimeRpc"
}
