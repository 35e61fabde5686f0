// Stand-in for the IDE platform: the service container of the application and of each project.
// Services are made on first request (the class plugin.xml registers for the requested one, or the class
// itself) through the constructor whose parameters it can all supply: a CoroutineScope that lives as
// long as the container, the container itself.
package com.intellij.openapi.components

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.platform.util.coroutines.childScope
import com.intellij.util.messages.MessageBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

abstract class ComponentManager(val coroutineScope: CoroutineScope, private val level: String) : Disposable, UserDataHolder by UserDataHolderBase() {
  private val services = HashMap<Class<*>, Any>()

  val messageBus: MessageBus = MessageBus(this)

  fun <T : Any> getService(serviceClass: Class<T>): T = synchronized(services) {
    @Suppress("UNCHECKED_CAST")
    services[serviceClass] as T? ?: create(PluginXml.serviceImplementation(serviceClass, level)).also { services[serviceClass] = it } as T
  }

  fun <T : Any> getServiceIfCreated(serviceClass: Class<T>): T? = synchronized(services) { serviceClass.cast(services[serviceClass]) }

  /** A new instance of [type], its constructor parameters injected. */
  fun create(type: Class<*>): Any {
    val constructor = type.declaredConstructors.filter { c -> c.parameterTypes.all { argument(it, type) != null } }
                        .maxByOrNull { it.parameterCount } ?: error("No injectable constructor in ${type.name}")
    constructor.isAccessible = true
    val instance = constructor.newInstance(*constructor.parameterTypes.map { argument(it, type) }.toTypedArray())
    if (instance is Disposable) Disposer.register(this, instance)
    return instance
  }

  private fun argument(type: Class<*>, owner: Class<*>): Any? = when {
    type == CoroutineScope::class.java -> coroutineScope.childScope(owner.name)
    type.isInstance(this) -> this
    else -> null
  }

  override fun dispose() {
    coroutineScope.cancel()
  }
}
