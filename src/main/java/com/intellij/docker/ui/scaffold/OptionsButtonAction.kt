package com.intellij.docker.ui.scaffold

import com.intellij.openapi.actionSystem.ActionPlaces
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
    // Does nothing if no action passes the visibility check.
    ActionUtil.invokeAction(anActions.firstOrNull {
      // Casts the builder action on every call; any other Action subtype fails here.
      val visible = (action as ScaffoldSimpleSegmentBuilder.Action.ButtonWithAnAction).isVisible
      visible == null || visible(it)
    } ?: return, optionsButton, ActionPlaces.UNKNOWN, null, null)
  }
}
