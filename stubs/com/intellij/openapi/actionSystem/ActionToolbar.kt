// Stand-in for the IDE platform: toolbar helpers: the data context of a component (the nearest enclosing
// component that is a DataContext), the minimum size of a toolbar button; and the places actions run from.
package com.intellij.openapi.actionSystem

import java.awt.Component
import java.awt.Dimension

interface ActionToolbar {
  companion object {
    val DEFAULT_MINIMUM_BUTTON_SIZE: Dimension
      get() = Dimension(22, 22)

    fun getDataContextFor(component: Component): DataContext =
      generateSequence(component) { it.parent }.filterIsInstance<DataContext>().firstOrNull() ?: DataContext.EMPTY_CONTEXT
  }
}

object ActionPlaces {
  const val UNKNOWN = "unknown"
  const val POPUP = "popup"
}
