// Stand-in for the IDE platform: message dialogs, shown with JOptionPane.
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
    val answer = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, icon)
    return if (answer == JOptionPane.YES_OPTION) YES else NO
  }

  @JvmStatic
  fun getWarningIcon(): Icon = UIManager.getIcon("OptionPane.warningIcon")
}
