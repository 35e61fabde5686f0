// Stand-in for the IDE platform: popups. An action group's popup is a menu of the children that their
// update shows; choosing one performs it.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.editor.Editor
import com.intellij.ui.awt.RelativePoint
import java.awt.Component
import javax.swing.JMenuItem
import javax.swing.JPopupMenu

class JBPopupFactory private constructor() {
  enum class ActionSelectionAid { MNEMONICS }

  /**
   * The selection aid is ignored and the popup is a Swing JPopupMenu, so items get no mnemonics,
   * unlike the platform, whose MNEMONICS list popup lets a key choose an item.
   */
  fun createActionGroupPopup(
    title: String?,
    actionGroup: ActionGroup,
    dataContext: DataContext,
    selectionAidMethod: ActionSelectionAid,
    showDisabledActions: Boolean,
  ): ListPopup {
    val menu = JPopupMenu(title)
    for (action in actionGroup.getChildren(null)) {
      if (action === Separator) {
        menu.addSeparator()
        continue
      }
      val event = AnActionEvent(dataContext, action.templatePresentation.clone(), ActionPlaces.POPUP, null)
      action.update(event)
      val presentation = event.presentation
      if (!presentation.isVisible || !presentation.isEnabled && !showDisabledActions) continue
      menu.add(JMenuItem(presentation.text, presentation.icon)).apply {
        isEnabled = presentation.isEnabled
        addActionListener { ActionUtil.performAction(action, AnActionEvent(dataContext, action.templatePresentation.clone(), ActionPlaces.POPUP, null)) }
      }
    }
    return ListPopup(menu)
  }

  /** The top left of the editor's visible area. */
  fun guessBestPopupLocation(editor: Editor): RelativePoint =
    editor.contentComponent.let { RelativePoint(it, it.visibleRect.location) }

  companion object {
    private val instance = JBPopupFactory()

    @JvmStatic
    fun getInstance(): JBPopupFactory = instance
  }
}

class ListPopup internal constructor(private val menu: JPopupMenu) {
  fun showUnderneathOf(component: Component) {
    menu.show(component, 0, component.height)
  }
}
