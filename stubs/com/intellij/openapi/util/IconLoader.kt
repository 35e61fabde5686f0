// Stand-in for the IDE platform: icon helpers.
package com.intellij.openapi.util

import java.awt.AlphaComposite
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import javax.swing.Icon

object IconLoader {
  /** The icon painted half transparent. */
  @JvmStatic
  fun getTransparentIcon(icon: Icon): Icon = object : Icon by icon {
    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
      val g2 = g.create() as Graphics2D
      g2.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f)
      icon.paintIcon(c, g2, x, y)
      g2.dispose()
    }
  }
}
