// Stand-in for the IDE platform: UI helpers, with fonts, colors and spacing from the look and feel.
package com.intellij.util.ui

import java.awt.Color
import java.awt.Component
import java.awt.Cursor
import java.awt.Font
import java.awt.Insets
import javax.swing.UIManager

object UIUtil {
  @JvmStatic
  fun getTreeBackground(): Color = UIManager.getColor("Tree.background") ?: Color.WHITE

  @JvmStatic
  fun getTreeFont(): Font = UIManager.getFont("Tree.font")

  @JvmStatic
  fun getRegularPanelInsets(): Insets = Insets(8, 12, 8, 12)

  @JvmStatic
  fun setCursor(component: Component, cursor: Cursor) {
    component.cursor = cursor
  }
}
