package com.intellij.docker.ui.scaffold

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction

import javax.swing.Icon

import org.jetbrains.annotations.Nls

fun Scaffold.SimpleSegment.button(icon: Icon? = null, @Nls name: String? = null, actionId: String, isVisible: ((AnAction) -> Boolean)? = null) {
  // An unknown action id makes this a no-op. A known action with no template icon or text throws
  // unless icon or name is given.
  val action = ActionManager.getInstance().getAction(actionId) ?: return
  button(icon = icon ?: action.templatePresentation.icon!!, name = name ?: action.templatePresentation.text!!, action = action, isVisible = isVisible)
}

fun Scaffold.SimpleSegment.additionalAction(id: String) {
  // The action is passed on even when the id is unknown, so it may be null.
  additionalAction(ActionManager.getInstance().getAction(id))
}

fun Scaffold.SimpleSegment.action(id: String) {
  action(ActionManager.getInstance().getAction(id))
}
