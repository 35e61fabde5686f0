// Stand-in for the IDE platform's RPC layer: implementations are registered by API name (from
// plugin.xml's `remoteApi` entries) and resolved in the same process.
package com.intellij.platform.rpc

import fleet.rpc.RemoteApi
import fleet.rpc.RemoteApiDescriptor
import java.util.concurrent.ConcurrentHashMap

object RemoteApiProviderService {
  private val implementations = ConcurrentHashMap<String, RemoteApi<*>>()

  fun register(apiFqn: String, implementation: RemoteApi<*>) {
    implementations[apiFqn] = implementation
  }

  /** A client stub whose every call goes through the descriptor's `call` on the registered implementation. */
  @Suppress("UNCHECKED_CAST")
  suspend fun <T : RemoteApi<*>> resolve(descriptor: RemoteApiDescriptor<T>): T = descriptor.clientStub { name, args ->
    val impl = implementations[descriptor.apiFqn] ?: error("No implementation of ${descriptor.apiFqn} is registered")
    descriptor.call(impl as T, name, args)
  }
}
