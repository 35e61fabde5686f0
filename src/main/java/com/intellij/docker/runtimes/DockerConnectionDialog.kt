/*
 * Shows a modal dialog with a two-by-two grid of labels and text fields, filled from the
 * constructor's values, and gives back the trimmed texts through name and engineUrl.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import java.awt.GridLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

/**
 * Asks for a Docker connection's name and engine URL; [name] and [engineUrl] hold what OK accepted.
 */
class DockerConnectionDialog(project: Project?, name: String, engineUrl: String) : DialogWrapper(project) {
  private val nameField = JTextField(name, 30)
  private val urlField = JTextField(engineUrl, 30)

  /**
   * Reads the field each time it is asked and trims it, so spaces at either end never reach the
   * caller.
   */
  val name: String
    get() = nameField.text.trim()

  val engineUrl: String
    get() = urlField.text.trim()

  init {
    title = DockerBundle.message("DockerConnectionDialog.title")
    // DialogWrapper's init() calls createCenterPanel, so the fields declared above must already
    // exist when it runs.
    init()
  }

  /**
   * Two rows and two columns with 8-pixel gaps; the components fill them row by row: label, field,
   * label, field.
   */
  override fun createCenterPanel(): JComponent = JPanel(GridLayout(2, 2, 8, 8)).apply {
    add(JLabel(DockerBundle.message("DockerConnectionDialog.name")))
    add(nameField)
    add(JLabel(DockerBundle.message("DockerConnectionDialog.engine.url")))
    add(urlField)
  }
}
