/*
 * Adapts an IntelliJ AnAction to a Swing Action: each activation builds an AnActionEvent from the
 * given component's toolbar data context and runs the action through ActionUtil.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.JComponent

internal class AnActionWrapper(private val action: AnAction,
                               private val component: JComponent) : AbstractAction() {
  init {
    // Stores the wrapped action in the Swing action's value map under "AnAction" so code holding
    // only the Swing action can read it.
    putValue("AnAction", action)
  }

  override fun actionPerformed(e: ActionEvent) {
    val dataContext = ActionToolbar.getDataContextFor(component)
    val event = AnActionEvent.createFromAnAction(action, null, ActionPlaces.UNKNOWN, dataContext)
    ActionUtil.performAction(action, event)
  }
}
