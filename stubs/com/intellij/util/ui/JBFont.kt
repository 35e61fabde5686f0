// Stand-in for the IDE platform: fonts derived from the look and feel's label font.
package com.intellij.util.ui

import java.awt.Font
import javax.swing.UIManager

class JBFont private constructor(font: Font) : Font(font) {
  fun asBold(): JBFont = JBFont(deriveFont(BOLD))

  companion object {
    /** A heading font, three points above the label font. */
    @JvmStatic
    fun h3(): JBFont {
      val base = UIManager.getFont("Label.font") ?: Font(DIALOG, PLAIN, 12)
      return JBFont(base.deriveFont(base.size2D + 3))
    }
  }
}
