/*
 * An action group shown as a "more" icon. Clicking it opens a popup that lists its children
 * instead of showing them inline. The children are kept in a mutable list that addAction and
 * removeAction edit. getChildren copies that list on every call, so edits appear the next time the
 * popup opens. createActionButton gives a toolbar button bound to this group.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.util.PopupUtil

class PopupActionGroup(actions: Array<AnAction>) : ActionGroup(), DumbAware {
  val myActions: MutableList<AnAction> = actions.toMutableList()

  init {
    isPopup = false
    // Only the constructor array decides whether clicking performs the group and opens the popup;
    // actions added later do not change this.
    templatePresentation.isPerformGroup = actions.isNotEmpty()
    templatePresentation.icon = AllIcons.Actions.More
  }

  /**
   * Returns a fresh array each time, so callers never see or change the backing list.
   */
  override fun getChildren(e: AnActionEvent?): Array<AnAction> = myActions.toTypedArray()

  /**
   * The default index 0 prepends: adding C to [A, B] gives [C, A, B].
   */
  fun addAction(action: AnAction, index: Int = 0) {
    myActions.add(index, action)
  }

  fun removeAction(anAction: AnAction) {
    myActions.remove(anAction)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val popup = JBPopupFactory.getInstance().createActionGroupPopup(null,
                                                                    this,
                                                                    e.dataContext,
                                                                    JBPopupFactory.ActionSelectionAid.MNEMONICS,
                                                                    true)
    PopupUtil.showForActionButtonEvent(popup, e)
  }

  fun createActionButton(): ActionButton {
    // Cloned so that changes to the button's presentation leave the group's template untouched.
    val presentation = templatePresentation.clone()
    @Suppress("DEPRECATION")
    val dimension = ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE
    return PopupActionButton(this, presentation, dimension)
  }
}
