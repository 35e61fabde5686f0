// Stand-in for the IDE platform: typed client properties of Swing components.
package com.intellij.ui

import com.intellij.openapi.util.Key
import javax.swing.JComponent

object ClientProperty {
  @JvmStatic
  fun <T> put(component: JComponent, key: Key<T>, value: T?) = component.putClientProperty(key, value)

  @JvmStatic
  @Suppress("UNCHECKED_CAST")
  fun <T> get(component: JComponent, key: Key<T>): T? = component.getClientProperty(key) as T?
}
