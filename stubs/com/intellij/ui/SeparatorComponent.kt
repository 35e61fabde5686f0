// Stand-in for the IDE platform: a line, horizontal with a gap above and below, or vertical.
package com.intellij.ui

import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics
import javax.swing.JComponent

enum class SeparatorOrientation { HORIZONTAL, VERTICAL }

open class SeparatorComponent private constructor(
  private val myGap: Int,
  private val myColor: Color?,
  private val myShadowColor: Color?,
  private val myOrientation: SeparatorOrientation,
) : JComponent() {
  constructor(verticalGap: Int, color: Color?, shadowColor: Color?) : this(verticalGap, color, shadowColor, SeparatorOrientation.HORIZONTAL)

  constructor(color: Color, orientation: SeparatorOrientation) : this(0, color, null, orientation)

  override fun getPreferredSize(): Dimension =
    if (myOrientation == SeparatorOrientation.HORIZONTAL) Dimension(1, myGap * 2 + 2) else Dimension(2, 16)

  override fun getMinimumSize(): Dimension = preferredSize

  override fun paintComponent(g: Graphics) {
    g.color = myColor ?: foreground
    if (myOrientation == SeparatorOrientation.HORIZONTAL) g.drawLine(0, myGap, width, myGap) else g.drawLine(0, 0, 0, height)
    myShadowColor?.let {
      g.color = it
      if (myOrientation == SeparatorOrientation.HORIZONTAL) g.drawLine(0, myGap + 1, width, myGap + 1) else g.drawLine(1, 0, 1, height)
    }
  }
}
