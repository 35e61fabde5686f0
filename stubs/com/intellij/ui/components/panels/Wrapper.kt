// Stand-in for the IDE platform: a panel that holds one component, which can be replaced.
package com.intellij.ui.components.panels

import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

open class Wrapper(content: JComponent? = null) : JPanel(BorderLayout()) {
  init {
    setContent(content)
  }

  fun setContent(content: JComponent?) {
    removeAll()
    if (content != null) add(content, BorderLayout.CENTER)
    revalidate()
    repaint()
  }
}
