// Stand-in for the IDE platform: the data an action sees (project, selection, ...), by key.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project

fun interface DataContext {
  fun getData(dataId: String): Any?

  @Suppress("UNCHECKED_CAST")
  fun <T> getData(key: DataKey<T>): T? = getData(key.name) as T?

  companion object {
    @JvmField
    val EMPTY_CONTEXT: DataContext = DataContext { null }
  }
}

class DataKey<T> private constructor(val name: String) {
  fun getData(dataContext: DataContext): T? = dataContext.getData(this)

  companion object {
    @JvmStatic
    fun <T> create(name: String): DataKey<T> = DataKey(name)
  }
}

object CommonDataKeys {
  @JvmField
  val PROJECT: DataKey<Project> = DataKey.create("project")
}

/** A data context made of key/value pairs over an optional parent. */
class SimpleDataContext(private val values: Map<String, Any?>, private val parent: DataContext? = null) : DataContext {
  override fun getData(dataId: String): Any? = if (dataId in values) values[dataId] else parent?.getData(dataId)
}
