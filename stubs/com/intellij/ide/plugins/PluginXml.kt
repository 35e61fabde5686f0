// Stand-in for the IDE platform: reads the plug-in's registration file, META-INF/plugin.xml, from the
// class path once, and makes the classes it names.
package com.intellij.ide.plugins

import com.intellij.openapi.components.ComponentManager
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

/** One element of plugin.xml: its qualified name (`<extensions>` children get their namespace) and attributes. */
class PluginXmlElement(val name: String, val attributes: Map<String, String>, val element: Element) {
  operator fun get(attribute: String): String? = attributes[attribute]
}

object PluginXml {
  val root: Element by lazy {
    val url = PluginXml::class.java.classLoader.getResource("META-INF/plugin.xml") ?: error("META-INF/plugin.xml is not on the class path")
    url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement }
  }

  /** Every registration under `<extensions>`, by qualified name. */
  val extensions: List<PluginXmlElement> by lazy {
    children(root, "extensions").flatMap { extensions ->
      val ns = extensions.getAttribute("defaultExtensionNs").ifEmpty { "com.intellij" }
      children(extensions).map { element(it, "$ns.${it.tagName}") }
    }
  }

  fun extensions(qualifiedName: String): List<PluginXmlElement> = extensions.filter { it.name == qualifiedName }

  fun children(parent: Element, tagName: String? = null): List<Element> =
    (0 until parent.childNodes.length).map { parent.childNodes.item(it) }.filterIsInstance<Element>()
      .filter { tagName == null || it.tagName == tagName }

  fun element(element: Element, name: String = element.tagName): PluginXmlElement {
    val attributes = (0 until element.attributes.length).associate { element.attributes.item(it).nodeName to element.attributes.item(it).nodeValue }
    return PluginXmlElement(name, attributes, element)
  }

  /** The class that plugin.xml registers as the service [serviceInterface] of the given level, or the class itself. */
  fun serviceImplementation(serviceInterface: Class<*>, level: String): Class<*> =
    extensions("com.intellij.${level}Service").firstOrNull { (it["serviceInterface"] ?: it["serviceImplementation"]) == serviceInterface.name }
      ?.let { Class.forName(it["serviceImplementation"] ?: it["serviceInterface"]) } ?: serviceInterface

  /** An instance of the named class: its Kotlin object, or a new one made by [container]'s injection. */
  fun <T> instantiate(className: String, container: ComponentManager): T {
    val type = Class.forName(className)
    @Suppress("UNCHECKED_CAST")
    return (type.declaredFields.firstOrNull { it.name == "INSTANCE" && it.type == type }?.get(null) ?: container.create(type)) as T
  }
}
