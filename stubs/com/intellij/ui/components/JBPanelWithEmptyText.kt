// Stand-in for the IDE platform: a panel that shows a grey text in its middle while it is empty.
package com.intellij.ui.components

import java.awt.BorderLayout
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants

class JBPanelWithEmptyText : JPanel(BorderLayout()) {
  private val emptyText = JLabel("", SwingConstants.CENTER).also { add(it, BorderLayout.CENTER) }

  fun withEmptyText(text: String?): JBPanelWithEmptyText = apply { emptyText.text = text }
}
