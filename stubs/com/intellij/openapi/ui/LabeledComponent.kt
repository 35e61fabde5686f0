// Stand-in for the IDE platform: a component with a label at one side of it (north unless set).
package com.intellij.openapi.ui

import com.intellij.ui.PanelWithAnchor
import com.intellij.ui.components.JBLabel
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * The label sits at labelLocation's side and labels the centered component; the anchor is also
 * handed to the label.
 */
class LabeledComponent<Comp : JComponent> private constructor(val component: Comp, text: String) : JPanel(BorderLayout()), PanelWithAnchor {
  val label: JBLabel = JBLabel(text)

  private var myAnchor: JComponent? = null

  var labelLocation: String = BorderLayout.NORTH
    set(value) {
      field = value
      add(label, value)
      revalidate()
    }

  init {
    label.labelFor = component
    add(label, labelLocation)
    add(component, BorderLayout.CENTER)
  }

  override fun getAnchor(): JComponent? = myAnchor

  override fun setAnchor(anchor: JComponent?) {
    myAnchor = anchor
    label.setAnchor(anchor)
  }

  companion object {
    @JvmStatic
    fun <Comp : JComponent> create(component: Comp, text: String): LabeledComponent<Comp> = LabeledComponent(component, text)
  }
}
