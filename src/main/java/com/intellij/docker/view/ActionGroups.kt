/*
 * Holds three action IDs and builds action groups from them on demand. Each getter looks the IDs
 * up in the ActionManager on every read and returns a new DefaultActionGroup each time.
 */
package com.intellij.docker.view

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup

internal data class ActionGroups(val mainToolbarId: String, val secondaryToolbarId: String, val popupId: String) {

  val toolbarActions: ActionGroup
    get() {
      val serviceViewActions = DefaultActionGroup()
      serviceViewActions.add(ActionManager.getInstance().getAction(mainToolbarId))
      return serviceViewActions
    }

  val popupActions: ActionGroup
    get() {
      // The popup group lists the main toolbar actions first, then the popup-specific actions.
      val serviceViewActions = DefaultActionGroup()
      serviceViewActions.add(ActionManager.getInstance().getAction(mainToolbarId))
      serviceViewActions.add(ActionManager.getInstance().getAction(popupId))
      return serviceViewActions
    }
}
