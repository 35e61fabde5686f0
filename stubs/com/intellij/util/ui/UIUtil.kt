// Stand-in for the IDE platform: UI helpers, with colors from the look and feel.
package com.intellij.util.ui

import java.awt.Color
import java.awt.Component
import java.awt.Cursor
import javax.swing.UIManager

object UIUtil {
  @JvmStatic
  fun getTreeBackground(): Color = UIManager.getColor("Tree.background") ?: Color.WHITE

  @JvmStatic
  fun setCursor(component: Component, cursor: Cursor) {
    component.cursor = cursor
  }
}
