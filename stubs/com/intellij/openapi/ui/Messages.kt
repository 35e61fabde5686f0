// Stand-in for the IDE platform: message, input and yes/no dialogs, shown with JOptionPane.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.Component
import javax.swing.Icon
import javax.swing.JOptionPane
import javax.swing.UIManager

object Messages {
  const val YES: Int = 0
  const val NO: Int = 1

  /**
   * Shows a dialog of a JOptionPane message type and answers the text typed into an input dialog (null when
   * cancelled, and for a message). Tests replace it, as no window opens headless.
   */
  @JvmStatic
  var dialog: (parent: Component?, type: Int, title: String?, message: String?, initialValue: String?) -> String? =
    { parent, type, title, message, initialValue ->
      if (type == JOptionPane.QUESTION_MESSAGE) JOptionPane.showInputDialog(parent, message, title, type, null, null, initialValue) as String?
      else null.also { JOptionPane.showMessageDialog(parent, message, title, type) }
    }

  @JvmStatic
  fun showYesNoDialog(project: Project?, message: String, title: String, icon: Icon?): Int {
    TestDialogManager.testDialog?.let { return it(message) }
    val answer = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, icon)
    return if (answer == JOptionPane.YES_OPTION) YES else NO
  }

  /** The text entered, or null on Cancel. */
  @JvmStatic
  fun showInputDialog(project: Project?, message: String, title: String, icon: Icon?): String? =
    dialog(null, JOptionPane.QUESTION_MESSAGE, title, message, null)

  @JvmStatic
  fun showErrorDialog(parent: Component?, message: String, title: String) {
    dialog(parent, JOptionPane.ERROR_MESSAGE, title, message, null)
  }

  @JvmStatic
  fun showInfoMessage(parent: Component?, message: String, title: String) {
    dialog(parent, JOptionPane.INFORMATION_MESSAGE, title, message, null)
  }

  /** Asks until [validator] accepts the text, with its error text above the message; null when cancelled. */
  @JvmStatic
  fun showInputDialog(parent: Component?, message: String?, title: String?, icon: Icon?, initialValue: String?, validator: InputValidator?): String? {
    var prompt = message
    var value = initialValue
    while (true) {
      value = dialog(parent, JOptionPane.QUESTION_MESSAGE, title, prompt, value) ?: return null
      if (validator == null || validator.checkInput(value) && validator.canClose(value)) return value
      prompt = listOfNotNull((validator as? InputValidatorEx)?.getErrorText(value), message).joinToString("\n")
    }
  }

  @JvmStatic
  fun getWarningIcon(): Icon = UIManager.getIcon("OptionPane.warningIcon")
}

class MessageDialogBuilder private constructor(private val title: String, private val message: String) {
  /** Shows the question; true on Yes. */
  fun ask(project: Project?): Boolean =
    Messages.showYesNoDialog(project, message, title, UIManager.getIcon("OptionPane.questionIcon")) == Messages.YES

  companion object {
    @JvmStatic
    fun yesNo(title: String, message: String): MessageDialogBuilder = MessageDialogBuilder(title, message)
  }
}
