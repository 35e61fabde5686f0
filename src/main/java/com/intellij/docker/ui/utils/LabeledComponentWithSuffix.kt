/*
 * Lays out a prefix label, the given component and a greyed-out suffix label in a row that wraps
 * when space runs short. The prefix label is bound to the component through setLabelFor. Its
 * anchor can be set to another component to line it up with labels elsewhere.
 */
package com.intellij.docker.ui.utils

import com.intellij.ui.PanelWithAnchor
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.WrapLayout
import org.jetbrains.annotations.Nls
import java.awt.FlowLayout
import javax.swing.JComponent
import javax.swing.JPanel

class LabeledComponentWithSuffix<Comp : JComponent>(val component: Comp, @Nls prefixLabel: String, @Nls suffixLabel: String)
  : JPanel(WrapLayout(FlowLayout.LEADING, 10, 2)), PanelWithAnchor {

  private var myAnchor: JComponent? = null

  val label = JBLabel(prefixLabel)

  override fun getAnchor(): JComponent? = myAnchor

  override fun setAnchor(anchor: JComponent?) {
    myAnchor = anchor
    label.setAnchor(anchor)
  }

  init {
    // FlowLayout also places its 10 px gap before the first child, and this -10 left border
    // cancels it so the prefix label starts at the panel edge.
    border = JBUI.Borders.emptyLeft(-10)
    // Until a caller sets another anchor, the prefix label is its own anchor.
    setAnchor(label)
    label.setLabelFor(component)
    add(label)
    add(component)
    add(JBLabel(suffixLabel).also { it.isEnabled = false })
  }
}
