/*
 * Wraps a lambda as a dumb-aware action with its own text, description and icon.
 */
package com.intellij.docker.ui.utils

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import org.jetbrains.annotations.Nls
import javax.swing.Icon

internal class ExtraAction(text: @Nls String, description: @Nls String, icon: Icon, private val action: (AnActionEvent) -> Unit) : DumbAwareAction(text, description, icon) {
  /**
   * Hands the event straight to the lambda; nothing else is overridden.
   */
  override fun actionPerformed(e: AnActionEvent) = action.invoke(e)

}
