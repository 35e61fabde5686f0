// Stand-in for the IDE platform: moves the keyboard focus.
package com.intellij.openapi.wm

import java.awt.Component

class IdeFocusManager private constructor() {
  fun requestFocus(component: Component, forced: Boolean) {
    component.requestFocusInWindow()
  }

  companion object {
    private val instance = IdeFocusManager()

    @JvmStatic
    fun findInstanceByComponent(component: Component?): IdeFocusManager = instance
  }
}
