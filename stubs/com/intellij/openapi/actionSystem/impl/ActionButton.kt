// Stand-in for the IDE platform: the button of an action in a toolbar: its icon (else its text), its text
// as tooltip; a click updates the action and performs it when enabled.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionUtil
import java.awt.Dimension
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JLabel

open class ActionButton(val action: AnAction, presentation: Presentation, place: String, minimumSize: Dimension) :
  JLabel(presentation.icon, CENTER) {
  init {
    if (presentation.icon == null) text = presentation.text
    toolTipText = presentation.text
    this.minimumSize = minimumSize
    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        ActionUtil.performAction(action, AnActionEvent(ActionToolbar.getDataContextFor(this@ActionButton), presentation.clone(), place, e))
      }
    })
  }

  override fun getPreferredSize(): Dimension =
    super.getPreferredSize().apply { width = maxOf(width, minimumSize.width); height = maxOf(height, minimumSize.height) }
}
