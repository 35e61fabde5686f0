/*
 * Turns each DockerTreeFilterRpc call into an invocationHandler call with the method name and an
 * argument array, and relays the remote Flow for the state stream.
 */
package com.intellij.docker.splitApi

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

// Client side of DockerTreeFilterRpc: forwards every call to the invocation handler by method name.
internal class DockerTreeFilterRpcClientStub(val invocationHandler: suspend (String, Array<Any?>) -> Any?) : DockerTreeFilterRpc {
  /**
   * The flow is cold: the handler runs only when the flow is collected, and each new collection
   * invokes it again and re-emits every item of the returned Flow.
   */
  @Suppress("UNCHECKED_CAST")
  override fun getTreeFilterState(): Flow<DockerTreeFilterState> = flow {
    (invocationHandler("getTreeFilterState", emptyArray()) as Flow<DockerTreeFilterState>).collect(this)
  }

  override suspend fun setStoppedContainersHidden(value: Boolean) {
    invocationHandler("setStoppedContainersHidden", arrayOf(value))
  }

  override suspend fun setDevcontainersNodeHidden(value: Boolean) {
    invocationHandler("setDevcontainersNodeHidden", arrayOf(value))
  }

  override suspend fun setUntaggedImagesHidden(value: Boolean) {
    invocationHandler("setUntaggedImagesHidden", arrayOf(value))
  }
}
