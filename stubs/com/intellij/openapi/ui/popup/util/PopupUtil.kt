// Stand-in for the IDE platform: shows a popup below the button that fired an action (else below the
// focused component).
package com.intellij.openapi.ui.popup.util

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.popup.ListPopup
import java.awt.KeyboardFocusManager

object PopupUtil {
  @JvmStatic
  fun showForActionButtonEvent(popup: ListPopup, e: AnActionEvent) {
    (e.inputEvent?.component ?: KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner)?.let(popup::showUnderneathOf)
  }
}
