/*
 * newRadioButtonPanel creates the container, and addRadioButton inserts one wrapper row into it.
 * Each row holds a radio button in the shared ButtonGroup, an optional beta icon and the component
 * the button controls. The component's enabled state, including its children, is set here from the
 * button's starting selection only.
 */
package com.intellij.docker.ui.utils

import com.intellij.icons.AllIcons
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.Panel
import com.intellij.util.ui.UIUtil
import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JPanel
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout
import com.intellij.openapi.util.NlsContexts

fun newRadioButtonPanel(): JPanel = Panel(layout = MigLayout(LC().noGrid().insets("0 10 0 0").gridGap("0", "0")))
fun JPanel.addRadioButton(component: JComponent, @NlsContexts.RadioButton label: String, index: Int, selected: Boolean, buttonsGroup: ButtonGroup, isBeta: Boolean): JBRadioButton {
  val isPanel = component is DialogPanel
  // A DialogPanel gets a top inset of 8 instead of 5. It is then put on its own line, indented 15
  // px, while any other component stays on the button's line.
  val wrapper = Panel(layout = MigLayout(LC().noGrid().insets("${if (isPanel) 8 else 5} 0 5 5").gridGap("0", "0")))
  val button = JBRadioButton(label).also { b ->
    b.isSelected = selected
    buttonsGroup.add(b)
    UIUtil.setEnabled(component, b.isSelected, true)
  }
  wrapper.add(button)
  if (isBeta) {
    wrapper.add(JBLabel(AllIcons.General.Beta))
  }
  wrapper.add(component, if (isPanel) CC().newline().pad(0, 15, 0, 0) else null)
  // The index is clamped to the current row count, so index 5 with two rows appends at position 2.
  this.add(wrapper, "wrap", Math.min(index, components.size))
  // Revalidating and repainting lay out and show the new row even when the panel is already on
  // screen.
  this.revalidate()
  this.repaint()
  return button
}
