/*
 * Forwards each interface call to the supplied handler as a method name plus an argument array,
 * and discards whatever the handler returns.
 */
package com.intellij.docker.splitApi

import com.intellij.platform.project.ProjectId
import org.jetbrains.annotations.ApiStatus

/**
 * Client stub for [DockerMainServiceViewContributorRpc].
 */
@ApiStatus.Internal
class DockerMainServiceViewContributorRpcClientStub(
  val invocationHandler: suspend (String, Array<Any?>) -> Any?,
) : DockerMainServiceViewContributorRpc {

  override suspend fun addDefaultServerAfterServiceViewOpeningIfNeeded() {
    invocationHandler("addDefaultServerAfterServiceViewOpeningIfNeeded", emptyArray())
  }

  override suspend fun connectToKnownDockerServers(projectId: com.intellij.platform.project.ProjectId) {
    // The name string and the one-element argument order must match what the descriptor's call
    // method matches on and casts.
    invocationHandler("connectToKnownDockerServers", arrayOf<Any?>(projectId))
  }
}
