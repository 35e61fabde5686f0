// Stand-in for the IDE platform: the style (a java.awt.Font style) and color of a text fragment.
package com.intellij.ui

import java.awt.Color
import java.awt.Font

class SimpleTextAttributes(val style: Int, val fgColor: Color?) {
  companion object {
    @JvmField
    val REGULAR_ATTRIBUTES: SimpleTextAttributes = SimpleTextAttributes(Font.PLAIN, null)

    @JvmField
    val REGULAR_BOLD_ATTRIBUTES: SimpleTextAttributes = SimpleTextAttributes(Font.BOLD, null)

    @JvmField
    val GRAY_SMALL_ATTRIBUTES: SimpleTextAttributes = SimpleTextAttributes(Font.PLAIN, Color.GRAY)

    @JvmField
    val LINK_ATTRIBUTES: SimpleTextAttributes = SimpleTextAttributes(Font.PLAIN, Color(0x2470B3))
  }
}
