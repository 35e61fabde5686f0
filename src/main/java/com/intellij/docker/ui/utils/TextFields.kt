/*
 * Extension helpers for a text field with a browse button. One shows the result of an executable
 * version lookup as a hint and as validation state. Another installs a browse dialog that accepts
 * several files and writes them back joined by a separator, and it adds path completion. The
 * factory at the end builds a field and passes it through that installer.
 */
package com.intellij.docker.ui.utils

import com.intellij.docker.ui.components.JBTextFieldWithHint
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.BrowseFolderDescriptor
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.openapi.ui.TextComponentAccessor
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.JComponent
import javax.swing.JTextField
import kotlin.jvm.optionals.getOrNull

/**
 * Goes between the converted file texts, so choosing files a and b yields "a; b".
 */
private const val FILES_SEPARATOR = "; "

/**
 * A success shows the value as the hint and clears any error, while a failure shows its message as
 * an error and empties the hint. The field's inner text field must be a JBTextFieldWithHint, or
 * the cast in setHint fails.
 */
fun TextFieldWithBrowseButton.updateExecutableVersion(versionResult: Result<String?>) {
  updateValidationInfo(versionResult)
  if (versionResult.isSuccess) {
    setHint(versionResult.getOrNull().toString())
  }
  if (versionResult.exceptionOrNull() != null) {
    setHint("")
  }
  // Layout and painting are refreshed so the new hint appears at once.
  invalidate()
  repaint()
}

private fun TextFieldWithBrowseButton.updateValidationInfo(result: Result<String?>) {
  // A field with no installed validator skips every validation update.
  val validator = ComponentValidator.getInstance(this).getOrNull()
  if (validator != null) {
    if (result.isSuccess) {
      val currentInfo = validator.validationInfo
      // A success clears only errors, so a warning set elsewhere stays.
      if ((currentInfo != null) && !currentInfo.warning) {
        validator.updateInfo(null)
      }
    }
    result.exceptionOrNull()?.let {
      // An exception with no message still produces a visible error.
      validator.updateInfo(ValidationInfo(it.message ?: "Unknown error", this))
    }
  }
  validator?.revalidate()
}

private fun TextFieldWithBrowseButton.setHint(hint: String) {
  (textField as JBTextFieldWithHint).setHint(hint)
}

@JvmOverloads
fun <T : JComponent?> installMultiFileCompletionAndBrowseDialog(
  project: Project?,
  component: ComponentWithBrowseButton<T>,
  textField: JTextField,
  fileChooserDescriptor: FileChooserDescriptor,
  textComponentAccessor: TextComponentAccessor<T>,
  fileChosen: ((file: VirtualFile) -> String)? = null,
) {
  // Without a running application the platform services are absent, so nothing is installed.
  if (ApplicationManager.getApplication() == null) {
    return
  }
  val browseFolderDescriptor = BrowseFolderDescriptor.asBrowseFolderDescriptor(fileChooserDescriptor)
  fileChosen?.let { browseFolderDescriptor.setConvertFileToText(it) }
  component.addActionListener(object : ComponentWithBrowseButton.BrowseFolderActionListener<T>(component, project, browseFolderDescriptor, textComponentAccessor) {
    // This override keeps every selected file, not just one, and the joined text replaces the
    // field content through the accessor.
    override fun chooseFile(descriptor: FileChooserDescriptor) {
      FileChooser.chooseFiles(descriptor, getProject(), myTextComponent, initialFile) { chosenFiles: List<VirtualFile> ->
        myAccessor.setText(myTextComponent, chosenFilesToResultingText(chosenFiles))
      }
    }

    private fun chosenFilesToResultingText(chosenFiles: List<VirtualFile>): String {
      return chosenFiles.joinToString(FILES_SEPARATOR, transform = ::chosenFileToResultingText)
    }
  })
  // Completion attaches to textField, which the caller passes separately from component.
  FileChooserFactory.getInstance().installFileCompletion(textField, fileChooserDescriptor, true, null)
}

@JvmOverloads
fun textFieldWithMultiFileBrowseButton(
  project: Project?,
  fileChooserDescriptor: FileChooserDescriptor,
  fileChosen: ((file: VirtualFile) -> String)? = null,
): TextFieldWithBrowseButton {
  val component = TextFieldWithBrowseButton()
  // TEXT_FIELD_WHOLE_TEXT makes a dialog choice overwrite the whole field.
  installMultiFileCompletionAndBrowseDialog(project,
                                            component,
                                            component.textField,
                                            fileChooserDescriptor,
                                            TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT,
                                            fileChosen)
  return component
}
