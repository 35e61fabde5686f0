// Stand-in for the IDE platform: insets, borders and theme colors, from Swing and the look and feel.
package com.intellij.util.ui

import java.awt.Color
import java.awt.Insets
import javax.swing.UIManager
import javax.swing.border.Border
import javax.swing.border.EmptyBorder
import javax.swing.border.MatteBorder

object JBUI {
  object Borders {
    @JvmStatic
    fun empty(): Border = EmptyBorder(0, 0, 0, 0)

    @JvmStatic
    fun empty(insets: Insets): Border = EmptyBorder(insets)

    @JvmStatic
    fun emptyLeft(offset: Int): Border = EmptyBorder(0, offset, 0, 0)

    @JvmStatic
    fun customLine(color: Color, top: Int, left: Int, bottom: Int, right: Int): Border = MatteBorder(top, left, bottom, right, color)
  }

  object CurrentTheme {
    object CustomFrameDecorations {
      @JvmStatic
      fun separatorForeground(): Color = UIManager.getColor("Separator.foreground") ?: Color.GRAY
    }
  }
}
