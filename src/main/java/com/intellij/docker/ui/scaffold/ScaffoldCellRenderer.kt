/*
 * Renders the rows of a JBList whose content comes from a caller-supplied customize lambda, which
 * appends text and an icon and registers clickable icon actions for the row. Each render clears
 * the previous row's state, runs the lambda, then wraps the text component in MigLayout panels.
 * Action icons are added only for the row and list that the shared ScaffoldListHoveredModel
 * currently points at. installTo sets the renderer and attaches listeners that keep that model up
 * to date on mouse moves and run the action of an icon that is clicked.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.docker.ui.utils.getElementUnderMouse
import com.intellij.docker.ui.utils.withBackground
import com.intellij.ui.ClickListener
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.ColoredTextContainer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBList
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBInsets
import com.intellij.util.ui.ListUiUtil
import com.intellij.util.ui.UIUtil

import java.awt.Component
import java.awt.Cursor
import java.awt.Dimension
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionAdapter

import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel

import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout

import org.jetbrains.annotations.Nls

@DockerScaffold
class ScaffoldCellRenderer<T> internal constructor(
  private val model: ScaffoldListHoveredModel,
  private val customize: ScaffoldCellRenderer<T>.(T) -> Unit,
) : ColoredTextContainer {
  /**
   * Filled by action and rightAction while customize runs, and emptied at the start of every
   * render, so it only holds the actions of the row being rendered.
   */
  private val myActions: MutableList<MyIconActionComponent> = mutableListOf()

  private val myRenderer = object : ColoredListCellRenderer<T>() {
    private val myContainer = this

    init {
      val superIpad = ipad
      // Keeps the inherited top, bottom and right padding but sets the left padding to 2.
      ipad = JBInsets(superIpad.top, 2, superIpad.bottom, superIpad.right)
    }

    override fun getListCellRendererComponent(
      list: JList<out T>,
      value: T,
      index: Int,
      isSelected: Boolean,
      cellHasFocus: Boolean,
    ): Component {
      // The same renderer component is reused for every row, so text and actions from the previous
      // row must be dropped before customize runs again.
      myActions.clear()
      clear()
      font = list.font
      // The tall-row selection colour is used only when the row is both selected and focused. A
      // null background lets the component take its colour from its parent panel.
      background = if (isSelected && cellHasFocus) {
        ListUiUtil.WithTallRow.background(list, true, true)
      }
      else {
        null
      }
      isPaintFocusBorder = cellHasFocus

      customize(this@ScaffoldCellRenderer, value)

      // Actions with pushToRight false sit directly after the text in an inner panel. Actions with
      // pushToRight true go into the outer panel after the growing text area.
      val groupedActions = myActions.groupBy { it.pushToRight }

      val container = JPanel(MigLayout(LC().noGrid().insets("0").gridGap("0", "0").fillX())).withBackground(UIUtil.getTreeBackground())
      if (!groupedActions[false].isNullOrEmpty()) {
        val contentWrapperWrapper = JPanel(MigLayout(LC().noGrid().insets("0").gridGap("0", "0").fillX())).withBackground(UIUtil.getTreeBackground())
        contentWrapperWrapper.add(myContainer, "gapx 0 0")
        // Icons are added only to the row under the mouse in the list the model last saw.
        if (index == model.index && list == model.list) {
          groupedActions[false]?.forEach { contentWrapperWrapper.add(it) }
        }
        container.add(contentWrapperWrapper, "gapx 0 0, span, growx, pushy")
      }
      else {
        container.add(myContainer, "gapx 0 0, span, growx, pushy")
      }
      if (index == model.index && list == model.list) {
        groupedActions[true]?.forEach { container.add(it) }
      }

      // Space is reserved for every registered action, whether or not its icon is shown. For
      // example, two 16px icons at scale 1 add 2 × (16 + 6) = 44.
      val actionsWidth = myActions.sumOf { it.icon.iconWidth + JBUIScale.scale(6) }

      val containerSize = myContainer.preferredSize

      container.preferredSize = Dimension(containerSize.width + actionsWidth, containerSize.height)

      return container
    }

    // Left empty because all content is supplied through customize in
    // getListCellRendererComponent.
    override fun customizeCellRenderer(
      list: JList<out T>,
      value: T,
      index: Int,
      selected: Boolean,
      hasFocus: Boolean,
    ) {
    }
  }

  /**
   * The model passed to the listeners is the same one the renderer reads to decide which row shows
   * its icons.
   */
  fun installTo(list: JBList<T>) {
    list.cellRenderer = myRenderer
    list.installIconActionMouseListener(model)
  }

  fun action(icon: Icon, @Nls hint: String, action: () -> Unit) {
    myActions += MyIconActionComponent(icon, hint, pushToRight = false, action)
  }

  fun rightAction(icon: Icon, @Nls hint: String, action: () -> Unit) {
    myActions += MyIconActionComponent(icon, hint, pushToRight = true, action)
  }

  override fun setIcon(icon: Icon?) {
    myRenderer.icon = icon
  }

  override fun setToolTipText(text: @Nls String?) {
    myRenderer.toolTipText = text
  }

  override fun append(fragment: String, attributes: SimpleTextAttributes, tag: Any?) {
    myRenderer.append(fragment, attributes, tag)
  }

  override fun append(fragment: String, attributes: SimpleTextAttributes) {
    myRenderer.append(fragment, attributes)
  }

  /**
   * Appends the space with the renderer's default attributes.
   */
  fun appendSpace() {
    myRenderer.append(" ")
  }

  fun append(@Nls text: String) {
    myRenderer.append(text, SimpleTextAttributes.REGULAR_ATTRIBUTES)
  }
}

internal fun <T> JBList<T>.installIconActionMouseListener(model: ScaffoldListHoveredModel) {
  addMouseMotionListener(object : MouseMotionAdapter() {
    override fun mouseMoved(e: MouseEvent) {
      // locationToIndex gives the nearest row, or -1 for an empty list; the value is stored in the
      // model as the hovered row.
      val index = locationToIndex(e.point)
      val elementUnderMouse = this@installIconActionMouseListener.getElementUnderMouse(e)
      if (elementUnderMouse is MyIconActionComponent) {
        putClientProperty(JComponent.TOOL_TIP_TEXT_KEY, elementUnderMouse.toolTipText)
        UIUtil.setCursor(this@installIconActionMouseListener, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR))
      }
      else {
        // Outside an action icon, the list's tooltip is taken from whatever component is under the
        // pointer, and may be null.
        putClientProperty(JComponent.TOOL_TIP_TEXT_KEY, elementUnderMouse?.toolTipText)
        UIUtil.setCursor(this@installIconActionMouseListener, Cursor.getDefaultCursor())
      }
      model.index = index
      // When the pointer moves to another list, the old list is repainted so that its icons
      // disappear.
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
      // Returning true reports the click as handled; clicks elsewhere return false and are left to
      // the list.
      if (elementUnderMouse is MyIconActionComponent) {
        elementUnderMouse.action()
        return true
      }
      return false
    }
  }.installOn(this)
}

private inline fun myPanel(setup: JPanel.() -> Unit): JPanel = JPanel(MigLayout(LC().noGrid().insets("0").gridGap("0", "0").fillX())).withBackground(UIUtil.getTreeBackground()).apply(setup)
