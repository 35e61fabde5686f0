// Stand-in for the IDE platform: a text field with a browse button that opens a file chooser and puts the
// chosen file's path in the field.
package com.intellij.openapi.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.awt.BorderLayout
import java.io.File
import javax.swing.JButton
import javax.swing.JFileChooser
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.filechooser.FileFilter

open class TextFieldWithBrowseButton : JPanel(BorderLayout()), Disposable {
  val textField: JTextField = JTextField()

  private val myButton = JButton("...")

  init {
    add(textField, BorderLayout.CENTER)
    add(myButton, BorderLayout.EAST)
  }

  fun setEditable(editable: Boolean) {
    textField.isEditable = editable
  }

  /**
   * The project argument is ignored and a Swing JFileChooser is shown here, unlike the platform,
   * which opens its own file chooser dialog for the given project.
   */
  fun addBrowseFolderListener(project: Project?, descriptor: FileChooserDescriptor) {
    myButton.addActionListener {
      val chooser = JFileChooser(textField.text.ifEmpty { null }).apply {
        dialogTitle = descriptor.title
        fileSelectionMode = JFileChooser.FILES_AND_DIRECTORIES
        fileFilter = object : FileFilter() {
          override fun accept(f: File): Boolean = f.isDirectory || descriptor.isFileSelectable(VirtualFile(f))
          override fun getDescription(): String = descriptor.title.orEmpty()
        }
      }
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION && descriptor.isFileSelectable(VirtualFile(chooser.selectedFile))) {
        textField.text = chooser.selectedFile.path
      }
    }
  }

  override fun dispose() {}
}
