// Stand-in for the IDE platform: a class marked @Service is created on its first request, by
// constructor injection, and lives as long as its application or project.
package com.intellij.openapi.components

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.application.ApplicationManager
import java.lang.reflect.Modifier

@Target(AnnotationTarget.CLASS)
annotation class Service(vararg val value: Level = [Level.APP]) {
  enum class Level { APP, PROJECT }
}

inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().getService(T::class.java)

/** The service, or null when nothing can be made for it: an interface or abstract class that plugin.xml registers no class for. */
inline fun <reified T : Any> serviceOrNull(): T? =
  T::class.java.takeUnless { Modifier.isAbstract(PluginXml.serviceImplementation(it, "application").modifiers) }?.let { service<T>() }

suspend inline fun <reified T : Any> serviceAsync(): T = service<T>()

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)
