// Stand-in for the IDE platform: the data keys the Services window fills, and the way a component
// hands its data to actions.
package com.intellij.openapi.actionSystem

import com.intellij.ide.DeleteProvider
import com.intellij.openapi.project.Project

object PlatformDataKeys {
  @JvmField
  val PROJECT: DataKey<Project> = CommonDataKeys.PROJECT

  @JvmField
  val DELETE_ELEMENT_PROVIDER: DataKey<DeleteProvider> = DataKey.create("deleteElementProvider")
}

object PlatformCoreDataKeys {
  @JvmField
  val SELECTED_ITEMS: DataKey<Array<Any>> = DataKey.create("selectedItems")
}

class DataSink {
  val values = HashMap<String, Any?>()

  operator fun <T> set(key: DataKey<T>, value: T?) {
    values[key.name] = value
  }
}

interface UiDataProvider {
  fun uiDataSnapshot(sink: DataSink)
}
