package com.intellij.docker.ui.scaffold

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.ui.components.JBOptionButton
import java.awt.event.ActionEvent
import javax.swing.AbstractAction

// Invokes the first of the actions that is visible
class OptionsButtonAction(private val anActions: Array<AnAction>,
                          private val optionsButton: JBOptionButton,
                          private val action: ScaffoldSimpleSegmentBuilder.Action) : AbstractAction() {
  override fun actionPerformed(e: ActionEvent) {
    // Throws if no action passes the visibility check, since first has no fallback.
    ActionUtil.invokeAction(anActions.first {
      // Casts the builder action on every call; any other Action subtype fails here.
      val visible = (action as ScaffoldSimpleSegmentBuilder.Action.ButtonWithAnAction).isVisible
      visible == null || visible(it)
    }, optionsButton, "unknown", null, null)
  }
}
