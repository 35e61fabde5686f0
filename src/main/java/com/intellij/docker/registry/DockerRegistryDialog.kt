/*
 * Shows three text fields, prefilled with the given values, as label and field pairs in a grid;
 * the public properties read the fields live.
 */
package com.intellij.docker.registry

import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import java.awt.GridLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

/**
 * Asks for a Docker registry's name, address and user; [name], [address] and [username] hold what
 * OK accepted.
 */
class DockerRegistryDialog(project: Project?, name: String, address: String, username: String) : DialogWrapper(project) {
  private val nameField = JTextField(name, 30)
  private val addressField = JTextField(address, 30)
  private val usernameField = JTextField(username, 30)

  /**
   * Trimmed on every read, so "  reg " gives "reg"; reading before OK returns what is typed so
   * far.
   */
  val name: String
    get() = nameField.text.trim()

  val address: String
    get() = addressField.text.trim()

  val username: String
    get() = usernameField.text.trim()

  /**
   * The title is set before init(), and the fields are declared above this block, so they exist
   * when init() builds the panel through createCenterPanel.
   */
  init {
    title = DockerBundle.message("DockerRegistryDialog.title")
    init()
  }

  /**
   * Three rows of two columns with 8-pixel gaps; the add order places each label left of its
   * field.
   */
  override fun createCenterPanel(): JComponent = JPanel(GridLayout(3, 2, 8, 8)).apply {
    add(JLabel(DockerBundle.message("DockerRegistryDialog.name")))
    add(nameField)
    add(JLabel(DockerBundle.message("DockerRegistryDialog.address")))
    add(addressField)
    add(JLabel(DockerBundle.message("DockerRegistryDialog.username")))
    add(usernameField)
  }
}
