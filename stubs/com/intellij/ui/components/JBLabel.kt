// Stand-in for the IDE platform: a label that can take the width of another component, its anchor, so
// labels line up.
package com.intellij.ui.components

import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JLabel

open class JBLabel(text: String = "") : JLabel(text) {
  private var myAnchor: JComponent? = null

  fun setAnchor(anchor: JComponent?) {
    myAnchor = anchor
    revalidate()
  }

  override fun getPreferredSize(): Dimension {
    val size = super.getPreferredSize()
    myAnchor?.takeIf { it !== this }?.let { size.width = it.preferredSize.width }
    return size
  }
}
