// Stand-in for the IDE platform: theme colors, from the Swing look and feel.
package com.intellij.ui

import java.awt.Color
import javax.swing.UIManager

class JBColor private constructor(rgb: Int) : Color(rgb) {
  companion object {
    @JvmStatic
    fun border(): Color = UIManager.getColor("Separator.foreground") ?: GRAY
  }
}
