// Stand-in for the IDE platform's RPC layer: the implementation of an API is the one registered by
// name, else the class that plugin.xml names in `<remoteApi api="..." implementation="..."/>`;
// calls are resolved in the same process.
package com.intellij.platform.rpc

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.application.ApplicationManager
import fleet.rpc.RemoteApi
import fleet.rpc.RemoteApiDescriptor
import java.util.concurrent.ConcurrentHashMap

object RemoteApiProviderService {
  private val implementations = ConcurrentHashMap<String, RemoteApi<*>>()

  fun register(apiFqn: String, implementation: RemoteApi<*>) {
    implementations[apiFqn] = implementation
  }

  fun unregister(apiFqn: String) {
    implementations.remove(apiFqn)
  }

  private fun implementation(apiFqn: String): RemoteApi<*> = implementations.computeIfAbsent(apiFqn) {
    val entry = PluginXml.extensions("com.intellij.remoteApi").firstOrNull { it["api"] == apiFqn } ?: error("No implementation of $apiFqn is registered")
    PluginXml.instantiate(entry["implementation"]!!, ApplicationManager.getApplication())
  }

  /** A client stub whose every call goes through the descriptor's `call` on the implementation. */
  @Suppress("UNCHECKED_CAST")
  suspend fun <T : RemoteApi<*>> resolve(descriptor: RemoteApiDescriptor<T>): T = descriptor.clientStub { name, args ->
    descriptor.call(implementation(descriptor.apiFqn) as T, name, args)
  }
}
