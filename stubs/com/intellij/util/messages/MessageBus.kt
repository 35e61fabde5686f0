// Stand-in for the IDE platform: a message bus; a topic's publisher calls every subscriber of that
// topic, in the order they subscribed.
package com.intellij.util.messages

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.util.Disposer
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

data class Topic<L : Any>(val listenerClass: Class<L>) {
  /**
   * The display name is ignored in this stub; the platform's Topic keeps it as the topic's name.
   */
  companion object {
    @JvmStatic
    fun <L : Any> create(displayName: String, listenerClass: Class<L>): Topic<L> = Topic(listenerClass)
  }
}

class MessageBus(private val owner: ComponentManager) {
  private val subscribers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  fun <L : Any> syncPublisher(topic: Topic<L>): L =
    topic.listenerClass.cast(Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { proxy, method, args ->
      when (method.name) {
        "equals" -> proxy === args?.get(0)
        "hashCode" -> System.identityHashCode(proxy)
        "toString" -> "publisher of ${topic.listenerClass.name}"
        else -> subscribers.filter { it.first == topic }.forEach { method.invoke(it.second, *(args ?: emptyArray())) }
      }
    })

  fun connect(parent: Disposable? = null): MessageBusConnection = MessageBusConnection(this).also { if (parent != null) Disposer.register(parent, it) }

  internal fun add(topic: Topic<*>, handler: Any) = subscribers.add(topic to handler)

  internal fun remove(handler: Any) = subscribers.removeIf { it.second === handler }

  /** Subscribes the listeners that plugin.xml registers under [section] (topic = the listener interface). */
  fun subscribeListeners(section: String) {
    for (listener in PluginXml.children(PluginXml.root, section).flatMap { PluginXml.children(it, "listener") }) {
      add(Topic(Class.forName(listener.getAttribute("topic"))), owner.create(Class.forName(listener.getAttribute("class"))))
    }
  }
}

class MessageBusConnection(private val bus: MessageBus) : Disposable {
  private val handlers = ArrayList<Any>()

  fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
    handlers += handler
    bus.add(topic, handler)
  }

  override fun dispose() {
    handlers.forEach { bus.remove(it) }
  }
}
