// Stand-in for the IDE platform: a class marked @Service is created on its first request, by
// constructor injection, and lives as long as its application or project.
package com.intellij.openapi.components

import com.intellij.openapi.application.ApplicationManager

@Target(AnnotationTarget.CLASS)
annotation class Service(vararg val value: Level = [Level.APP]) {
  enum class Level { APP, PROJECT }
}

inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().getService(T::class.java)

suspend inline fun <reified T : Any> serviceAsync(): T = service<T>()

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)
