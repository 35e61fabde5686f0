/*
 * Implements DockerVolumesGroupRpc on the caller side by turning each call into a method name and
 * an argument array handed to invocationHandler.
 */
package com.intellij.docker.splitApi

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
public class DockerVolumesGroupRpcClientStub(public val invocationHandler: suspend (`method`: kotlin.String, args: kotlin.Array<kotlin.Any?>) -> kotlin.Any?) : DockerVolumesGroupRpc  {
  override public suspend fun createVolume(groupId: kotlin.String, projectId: com.intellij.platform.project.ProjectId) {
    // Argument order must match the positional casts in the descriptor's call.
    invocationHandler("createVolume", arrayOf<Any?>(groupId, projectId))
  }

}
