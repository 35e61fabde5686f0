// Stand-in for the IDE platform: the service container of the application and of each project.
// Services are made on first request through the constructor whose parameters it can all supply
// (a CoroutineScope that lives as long as the container, the container itself).
package com.intellij.openapi.components

import com.intellij.platform.util.coroutines.childScope
import java.lang.reflect.Constructor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

abstract class ComponentManager(val coroutineScope: CoroutineScope) {
  private val services = HashMap<Class<*>, Any>()

  fun <T : Any> getService(serviceClass: Class<T>): T = synchronized(services) {
    @Suppress("UNCHECKED_CAST")
    services[serviceClass] as T? ?: createService(serviceClass).also { services[serviceClass] = it }
  }

  private fun <T : Any> createService(serviceClass: Class<T>): T {
    val constructor = serviceClass.declaredConstructors.filter { c -> c.parameterTypes.all { argument(it, serviceClass) != null } }
                        .maxByOrNull { it.parameterCount } ?: error("No injectable constructor in ${serviceClass.name}")
    constructor.isAccessible = true
    @Suppress("UNCHECKED_CAST")
    return (constructor as Constructor<T>).newInstance(*constructor.parameterTypes.map { argument(it, serviceClass) }.toTypedArray())
  }

  private fun argument(type: Class<*>, serviceClass: Class<*>): Any? = when {
    type == CoroutineScope::class.java -> coroutineScope.childScope(serviceClass.name)
    type.isInstance(this) -> this
    else -> null
  }

  /** Cancels the scope of every service of this container. */
  open fun dispose() {
    coroutineScope.cancel()
  }
}
