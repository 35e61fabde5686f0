// Stand-in for the IDE platform: message dialogs and yes/no questions, shown with JOptionPane.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import javax.swing.Icon
import javax.swing.JOptionPane
import javax.swing.UIManager

object Messages {
  const val YES: Int = 0
  const val NO: Int = 1

  @JvmStatic
  fun showYesNoDialog(project: Project?, message: String, title: String, icon: Icon?): Int {
    TestDialogManager.testDialog?.let { return it(message) }
    val answer = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, icon)
    return if (answer == JOptionPane.YES_OPTION) YES else NO
  }

  /** The text entered, or null on Cancel. */
  @JvmStatic
  fun showInputDialog(project: Project?, message: String, title: String, icon: Icon?): String? {
    TestDialogManager.testInputDialog?.let { return it(message) }
    return JOptionPane.showInputDialog(null, message, title, JOptionPane.QUESTION_MESSAGE)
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
