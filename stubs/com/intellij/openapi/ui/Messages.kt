// Stand-in for the IDE platform: message and input dialogs, shown with JOptionPane.
package com.intellij.openapi.ui

import java.awt.Component
import javax.swing.Icon
import javax.swing.JOptionPane

object Messages {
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
}
