// Stand-in for the IDE platform: a label made of text fragments, each drawn with its own attributes.
package com.intellij.ui

import java.awt.Color
import javax.swing.JLabel
import javax.swing.SwingConstants

open class SimpleColoredComponent : JLabel() {
  private val fragments = ArrayList<Pair<String, SimpleTextAttributes>>()

  fun append(fragment: String, attributes: SimpleTextAttributes) {
    fragments += fragment to attributes
    text = fragments.joinToString("", "<html>", "</html>") { (text, attributes) -> attributes.html(text) }
  }

  fun clear() {
    fragments.clear()
    text = ""
  }

  fun setIconOnTheRight(iconOnTheRight: Boolean) {
    horizontalTextPosition = if (iconOnTheRight) SwingConstants.LEADING else SwingConstants.TRAILING
  }
}

class SimpleTextAttributes(private val style: Int, private val fgColor: Color?) {
  internal fun html(text: String): String {
    var html = text.replace("&", "&amp;").replace("<", "&lt;").replace(" ", "&nbsp;")
    if (style and STYLE_BOLD != 0) html = "<b>$html</b>"
    if (style and STYLE_SMALLER != 0) html = "<small>$html</small>"
    return if (fgColor == null) html else "<font color='#%06x'>$html</font>".format(fgColor.rgb and 0xffffff)
  }

  companion object {
    const val STYLE_PLAIN: Int = 0
    const val STYLE_BOLD: Int = 1
    const val STYLE_SMALLER: Int = 8

    @JvmField
    val REGULAR_ATTRIBUTES: SimpleTextAttributes = SimpleTextAttributes(STYLE_PLAIN, null)

    @JvmField
    val REGULAR_BOLD_ATTRIBUTES: SimpleTextAttributes = SimpleTextAttributes(STYLE_BOLD, null)

    @JvmField
    val GRAY_SMALL_ATTRIBUTES: SimpleTextAttributes = SimpleTextAttributes(STYLE_SMALLER, Color.GRAY)
  }
}
