/*
 * Zero-inset border that paints nothing itself; for Swing components drawn with a 2D context, it
 * delegates to the command-line builder, passing live focus state and the next callback.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.util.ui.JBEmptyBorder
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import javax.swing.JComponent

class CmdBorder(private val next: (JComponent) -> JComponent) : JBEmptyBorder(0, 0, 0, 0) {
  override fun paintBorder(c: Component, g: Graphics, x: Int, y: Int, width: Int, height: Int) {
    if (c is JComponent && g is Graphics2D) {
      FragmentedDialogCommandlineBuilder.paintCmdBorder(c, g, x, y, width, height, c.hasFocus(), next)
    }
  }
}
