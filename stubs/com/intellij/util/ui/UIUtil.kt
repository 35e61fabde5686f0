// Stand-in for the IDE platform: fonts and spacing of the look and feel.
package com.intellij.util.ui

import java.awt.Font
import java.awt.Insets
import javax.swing.UIManager

object UIUtil {
  @JvmStatic
  fun getTreeFont(): Font = UIManager.getFont("Tree.font")

  @JvmStatic
  fun getRegularPanelInsets(): Insets = Insets(8, 12, 8, 12)
}
