/*
 * Describes DockerVolumesGroupRpc to the fleet RPC layer by method name. It supplies the parameter
 * and result serializers, dispatches incoming calls onto an implementation, and builds the client
 * stub. Only createVolume is known, and any other name raises an error.
 */
package com.intellij.docker.splitApi

import kotlinx.serialization.builtins.serializer
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
public object DockerVolumesGroupRpcRemoteApiDescriptorImpl : fleet.rpc.RemoteApiDescriptor<DockerVolumesGroupRpc> {
  override public val apiFqn: kotlin.String
    get() = "com.intellij.docker.splitApi.DockerVolumesGroupRpc"

  /**
   * createVolume has two Data parameters, serialized as String and ProjectId, and a Unit result.
   */
  public override fun getSignature(methodName: kotlin.String): fleet.rpc.RpcSignature =
      when(methodName) {
        "createVolume" ->
                fleet.rpc.RpcSignature("createVolume", arrayOf<fleet.rpc.ParameterDescriptor>(fleet.rpc.ParameterDescriptor("groupId", fleet.rpc.RemoteKind.Data<kotlin.String>(kotlin.String.serializer())), fleet.rpc.ParameterDescriptor("projectId", fleet.rpc.RemoteKind.Data<com.intellij.platform.project.ProjectId>(com.intellij.platform.project.ProjectId.serializer()))), fleet.rpc.RemoteKind.Data<kotlin.Unit>(kotlin.Unit.serializer()))
        else -> error("com.intellij.docker.splitApi.DockerVolumesGroupRpc does not have method ${methodName}")
      }

  /**
   * Casts arguments by position, so args[0] must be the group id String and args[1] a ProjectId,
   * in the order the client stub packs them; a mismatched type throws ClassCastException.
   */
  public override suspend fun call(impl: DockerVolumesGroupRpc,
      methodName: kotlin.String, args: kotlin.Array<kotlin.Any?>): kotlin.Any? =
      when(methodName) {
        "createVolume" -> impl.createVolume(args[0] as kotlin.String, args[1] as com.intellij.platform.project.ProjectId)
        else -> error("com.intellij.docker.splitApi.DockerVolumesGroupRpc does not have method ${methodName}")
      }

  /**
   * Each stub call is routed through the given proxy.
   */
  public override fun clientStub(proxy: suspend (`method`: kotlin.String, args: kotlin.Array<kotlin.Any?>) -> kotlin.Any?): DockerVolumesGroupRpc =
      com.intellij.docker.splitApi.DockerVolumesGroupRpcClientStub(proxy)
}
