/*
 * A text field that draws an optional hint after its normal painting and widens its preferred size
 * to fit the text plus the hint. Because paintComponent is final, subclasses add their painting
 * through doPaintComponent, which runs last.
 */
package com.intellij.docker.ui.components

import com.intellij.docker.ui.utils.DockerConfigurablesUtil
import com.intellij.ui.components.JBTextField
import java.awt.Dimension
import java.awt.FontMetrics
import java.awt.Graphics

open class JBTextFieldWithHint : JBTextField {
  private var myHint: String? = null

  constructor() : super()

  constructor(columns: Int) : super(columns)

  final override fun paintComponent(g: Graphics) {
    super.paintComponent(g)

    myHint?.let { hint ->
      DockerConfigurablesUtil.paintHint(g, this, hint.toCharArray())
    }

    doPaintComponent(g)
  }

  protected open fun doPaintComponent(g: Graphics) {}

  override fun getPreferredSize(): Dimension {
    val fontMetrics: FontMetrics = getFontMetrics(font)
    // The hint is padded with ten spaces, so text "abc" with hint "x" is measured as "abcx" plus
    // ten spaces.
    val hint = when (val hint = myHint) {
      null -> ""
      else -> hint + " ".repeat(10)
    }
    val textWidth = fontMetrics.stringWidth(text + hint)

    val size = super.getPreferredSize()
    // The width never drops below the width from super.
    size.width = size.width.coerceAtLeast(textWidth)
    return size
  }

  open fun setHint(hint: String?) {
    myHint = hint
    repaint()
  }
}
