// Stand-in for the IDE platform: an extension point whose extensions are the plugin.xml registrations
// under its qualified name, made once, in the order they are written.
package com.intellij.openapi.extensions

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.application.ApplicationManager
import java.util.concurrent.ConcurrentHashMap

class ExtensionPointName<T : Any>(val name: String) {
  val extensionList: List<T>
    @Suppress("UNCHECKED_CAST")
    get() = made.getOrPut(name) {
      PluginXml.extensions(name).map { PluginXml.instantiate<Any>(it["implementation"] ?: it["instance"]!!, ApplicationManager.getApplication()) }
    } as List<T>

  companion object {
    internal val made = ConcurrentHashMap<String, List<Any>>()

    @JvmStatic
    fun <T : Any> create(name: String): ExtensionPointName<T> = ExtensionPointName(name)
  }
}
