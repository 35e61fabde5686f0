package com.intellij.docker.ui.scaffold

import com.intellij.docker.ui.utils.getElementUnderMouse
import com.intellij.docker.ui.utils.withBackground
import com.intellij.ui.ClickListener
import com.intellij.ui.components.JBList
import com.intellij.util.ui.UIUtil

import java.awt.Cursor
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionAdapter

import javax.swing.JComponent
import javax.swing.JPanel

import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout

internal fun <T> JBList<T>.installIconActionMouseListener(model: ScaffoldListHoveredModel) {
  addMouseMotionListener(object : MouseMotionAdapter() {
    override fun mouseMoved(e: MouseEvent) {
      val index = locationToIndex(e.point)
      val elementUnderMouse = this@installIconActionMouseListener.getElementUnderMouse(e)
      if (elementUnderMouse is MyIconActionComponent) {
        putClientProperty(JComponent.TOOL_TIP_TEXT_KEY, elementUnderMouse.toolTipText)
        UIUtil.setCursor(this@installIconActionMouseListener, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR))
      }
      else {
        // Uses the hovered child's tooltip, or clears it when nothing is under the mouse.
        putClientProperty(JComponent.TOOL_TIP_TEXT_KEY, elementUnderMouse?.toolTipText)
        UIUtil.setCursor(this@installIconActionMouseListener, Cursor.getDefaultCursor())
      }
      model.index = index
      // When the hover moves to another list, that list is repainted so its actions disappear.
      if (model.list != this@installIconActionMouseListener) {
        model.list?.repaint()
      }
      model.list = this@installIconActionMouseListener
      repaint()
    }
  })

  object : ClickListener() {
    override fun onClick(e: MouseEvent, clickCount: Int): Boolean {
      val elementUnderMouse = this@installIconActionMouseListener.getElementUnderMouse(e)
      // The click is consumed only when it lands on an action icon; any other click falls through
      // to the other listeners.
      if (elementUnderMouse is MyIconActionComponent) {
        elementUnderMouse.action()
        return true
      }
      return false
    }
  }.installOn(this)
}

private inline fun myPanel(setup: JPanel.() -> Unit): JPanel = JPanel(MigLayout(LC().noGrid().insets("0").gridGap("0", "0").fillX())).withBackground(UIUtil.getTreeBackground()).apply(setup)
