// Stand-in for the IDE platform: the color of one-pixel dividers.
package com.intellij.openapi.ui

import com.intellij.ui.JBColor
import java.awt.Color

class OnePixelDivider private constructor() {
  companion object {
    @JvmField
    val BACKGROUND: Color = JBColor.border()
  }
}
