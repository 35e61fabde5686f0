// Stand-in for the IDE platform: a modal dialog around the panel of createCenterPanel, with OK and Cancel.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.Frame
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JPanel

abstract class DialogWrapper(project: Project?) {
  var title: String = ""
  private var centerPanel: JComponent? = null

  protected fun init() {
    centerPanel = createCenterPanel()
  }

  protected abstract fun createCenterPanel(): JComponent?

  /** Shows the dialog until OK or Cancel closes it; true for OK. */
  fun showAndGet(): Boolean {
    var ok = false
    val dialog = JDialog(null as Frame?, title, true)
    val buttons = JPanel(FlowLayout(FlowLayout.RIGHT))
    buttons.add(JButton("OK").apply { addActionListener { ok = true; dialog.isVisible = false } })
    buttons.add(JButton("Cancel").apply { addActionListener { dialog.isVisible = false } })
    centerPanel?.let { dialog.contentPane.add(it, BorderLayout.CENTER) }
    dialog.contentPane.add(buttons, BorderLayout.SOUTH)
    dialog.pack()
    dialog.setLocationRelativeTo(null)
    dialog.isVisible = true
    dialog.dispose()
    return ok
  }
}
