/*
 * Describes DockerServiceViewUiUpdatesRpc to the fleet RPC layer and serves it. getSignature
 * declares the parameter names, serializers and return kind of each of the five methods. call maps
 * an incoming method name and argument array onto the implementation, and clientStub wraps a proxy
 * into the calling side. Two methods return streams (getUiRequestsFlow and getRuntimeStatusFlow),
 * one returns a nullable ComponentDirectTransferId, and two return Unit. The parameter order
 * declared in getSignature must match the argument indexes used in call.
 */
package com.intellij.docker.splitApi

import com.intellij.ide.rpc.ComponentDirectTransferId
import com.intellij.platform.project.ProjectId

import fleet.rpc.ParameterDescriptor
import fleet.rpc.RemoteApiDescriptor
import fleet.rpc.RemoteKind
import fleet.rpc.RpcSignature

import kotlinx.serialization.serializer

import org.jetbrains.annotations.ApiStatus

// Maps method names of DockerServiceViewUiUpdatesRpc to their RPC signatures and dispatches incoming calls.
@ApiStatus.Internal
internal object DockerServiceViewUiUpdatesRpcRemoteApiDescriptorImpl : RemoteApiDescriptor<DockerServiceViewUiUpdatesRpc> {
  /**
   * Every method except getUiRequestsFlow takes a runtime identifier first and projectId second,
   * and deleteRuntimes takes a list of identifiers instead of one. An unknown name fails through
   * error with an IllegalStateException.
   */
  @Suppress("UNCHECKED_CAST")
  override fun getSignature(methodName: String): RpcSignature = when (methodName) {
    "getUiRequestsFlow" -> RpcSignature(
      methodName = "getUiRequestsFlow",
      parameters = arrayOf(
        ParameterDescriptor("projectId", RemoteKind.Data(serializer<ProjectId>())),
    ),
      returns = RemoteKind.Flow(RemoteKind.Data(serializer<DockerUiUpdateRequestDto>()), false),
    )

    "getDetailsPresentation" -> RpcSignature(
      methodName = "getDetailsPresentation",
      parameters = arrayOf(
        ParameterDescriptor("runtimeId", RemoteKind.Data(serializer<String>())),
        ParameterDescriptor("projectId", RemoteKind.Data(serializer<ProjectId>())),
    ),
      returns = RemoteKind.Data(serializer<ComponentDirectTransferId?>()),
    )

    "deleteRuntimes" -> RpcSignature(
      methodName = "deleteRuntimes",
      parameters = arrayOf(
        ParameterDescriptor("runtimeIds", RemoteKind.Data(serializer<List<String>>())),
        ParameterDescriptor("projectId", RemoteKind.Data(serializer<ProjectId>())),
    ),
      returns = RemoteKind.Data(serializer<Unit>()),
    )

    "disposeDetailsPresentation" -> RpcSignature(
      methodName = "disposeDetailsPresentation",
      parameters = arrayOf(
        ParameterDescriptor("runtimeId", RemoteKind.Data(serializer<String>())),
        ParameterDescriptor("projectId", RemoteKind.Data(serializer<ProjectId>())),
    ),
      returns = RemoteKind.Data(serializer<Unit>()),
    )

    "getRuntimeStatusFlow" -> RpcSignature(
      methodName = "getRuntimeStatusFlow",
      parameters = arrayOf(
        ParameterDescriptor("runtimeId", RemoteKind.Data(serializer<String>())),
        ParameterDescriptor("projectId", RemoteKind.Data(serializer<ProjectId>())),
    ),
      returns = RemoteKind.Flow(RemoteKind.Data(serializer<DockerStatusDto>()), false),
    )

    else -> error("com.intellij.docker.splitApi.DockerServiceViewUiUpdatesRpc does not have method $methodName")
  }

  /**
   * For example, deleteRuntimes with args [listOf("a"), projectId] casts args[0] to List<String>
   * and args[1] to ProjectId. The list cast is unchecked, so element types are not verified at
   * this point. Flows are returned as objects without being collected here. deleteRuntimes and
   * disposeDetailsPresentation yield their Unit result.
   */
  @Suppress("UNCHECKED_CAST")
  override suspend fun call(impl: DockerServiceViewUiUpdatesRpc, methodName: String, args: Array<Any?>): Any? = when (methodName) {
    "getUiRequestsFlow" -> impl.getUiRequestsFlow(projectId = args[0] as ProjectId)
    "getDetailsPresentation" -> impl.getDetailsPresentation(runtimeId = args[0] as String, projectId = args[1] as ProjectId)
    "deleteRuntimes" -> { impl.deleteRuntimes(runtimeIds = args[0] as List<String>, projectId = args[1] as ProjectId) }
    "disposeDetailsPresentation" -> { impl.disposeDetailsPresentation(runtimeId = args[0] as String, projectId = args[1] as ProjectId) }
    "getRuntimeStatusFlow" -> impl.getRuntimeStatusFlow(runtimeId = args[0] as String, projectId = args[1] as ProjectId)
    else -> error("com.intellij.docker.splitApi.DockerServiceViewUiUpdatesRpc does not have method $methodName")
  }

  /**
   * Builds the calling side around proxy, which takes the same method name and argument array that
   * call receives.
   */
  override fun clientStub(proxy: suspend (String, Array<Any?>) -> Any?): DockerServiceViewUiUpdatesRpc {
    return DockerServiceViewUiUpdatesRpcClientStub(proxy)
  }

  /**
   * This is the same literal as in the error messages, so moving or renaming the interface means
   * updating all of them.
   */
  override val apiFqn: String get() = "com.intellij.docker.splitApi.DockerServiceViewUiUpdatesRpc"
}
