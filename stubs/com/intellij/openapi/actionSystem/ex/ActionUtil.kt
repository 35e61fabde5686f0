// Stand-in for the IDE platform: runs an action as the IDE does: update first, then perform if enabled.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

object ActionUtil {
  @JvmStatic
  fun performAction(action: AnAction, event: AnActionEvent) {
    action.update(event)
    if (event.presentation.isEnabledAndVisible) action.actionPerformed(event)
  }
}
