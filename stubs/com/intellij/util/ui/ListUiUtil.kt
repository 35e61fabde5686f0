// Stand-in for the IDE platform: the colors of list rows.
package com.intellij.util.ui

import java.awt.Color
import javax.swing.JList

object ListUiUtil {
  object WithTallRow {
    @JvmStatic
    fun background(list: JList<*>, selected: Boolean, hasFocus: Boolean): Color = if (selected) list.selectionBackground else list.background
  }
}
