// Stand-in for the IDE platform: the Kotlin UI DSL. `panel {}` builds a real Swing panel: its rows top to
// bottom, each row's cells left to right, laid out by GridBagLayout. A filling or resizable cell takes the
// row's spare width, a resizable row the panel's spare height; otherwise cells keep to the left and rows
// to the top.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.awt.event.ActionEvent
import javax.swing.Box
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel

sealed interface Align {
  companion object {
    val FILL: Align = AlignBoth
  }
}

private object AlignBoth : Align

enum class AlignX : Align { FILL }

enum class RightGap(internal val width: Int) { SMALL(6) }

interface Cell<out T : JComponent> {
  val component: T

  fun align(align: Align): Cell<T>

  fun resizableColumn(): Cell<T>

  fun customize(customGaps: UnscaledGaps): Cell<T>

  fun gap(rightGap: RightGap): Cell<T>

  fun visible(isVisible: Boolean): Cell<T>

  fun visibleIf(property: ObservableProperty<Boolean>): Cell<T>

  fun applyToComponent(task: T.() -> Unit): Cell<T>
}

interface Row {
  fun <T : JComponent> cell(component: T): Cell<T>

  fun panel(init: Panel.() -> Unit): Panel

  fun button(text: String, actionListener: (event: ActionEvent) -> Unit): Cell<JButton>

  /** A button that updates [action] and performs it when enabled. */
  fun button(text: String, action: AnAction, actionPlace: String = ActionPlaces.UNKNOWN): Cell<JButton>

  fun resizableRow(): Row
}

interface Panel {
  fun row(init: Row.() -> Unit): Row

  fun resizableColumn(): Panel
}

fun panel(init: Panel.() -> Unit): DialogPanel = PanelImpl().apply(init).build()

fun Row.actionButton(action: AnAction, actionPlace: String = ActionPlaces.UNKNOWN): Cell<ActionButton> =
  cell(ActionButton(action, action.templatePresentation.clone(), actionPlace, ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE))

private class CellImpl<T : JComponent>(override val component: T) : Cell<T> {
  val constraints = GridBagConstraints().apply { anchor = GridBagConstraints.WEST }
  private var myGaps = UnscaledGaps.EMPTY
  private var myRightGap = 0

  override fun align(align: Align): Cell<T> = apply {
    constraints.fill = if (align is AlignX) GridBagConstraints.HORIZONTAL else GridBagConstraints.BOTH
  }

  override fun resizableColumn(): Cell<T> = apply { constraints.weightx = 1.0 }

  override fun customize(customGaps: UnscaledGaps): Cell<T> = apply {
    myGaps = customGaps
    updateInsets()
  }

  override fun gap(rightGap: RightGap): Cell<T> = apply {
    myRightGap = rightGap.width
    updateInsets()
  }

  private fun updateInsets() {
    constraints.insets = Insets(myGaps.top, myGaps.left, myGaps.bottom, myGaps.right + myRightGap)
  }

  override fun visible(isVisible: Boolean): Cell<T> = apply { component.isVisible = isVisible }

  override fun visibleIf(property: ObservableProperty<Boolean>): Cell<T> = apply {
    visible(property.get())
    property.afterChange { visible(it) }
  }

  override fun applyToComponent(task: T.() -> Unit): Cell<T> = apply { component.task() }
}

private class RowImpl : Row {
  private val myCells = ArrayList<CellImpl<*>>()
  var isResizable = false

  override fun <T : JComponent> cell(component: T): Cell<T> = CellImpl(component).also { myCells += it }

  override fun panel(init: Panel.() -> Unit): Panel = PanelImpl().apply(init).also {
    it.build()
    myCells += it.cell
  }

  override fun button(text: String, actionListener: (event: ActionEvent) -> Unit): Cell<JButton> =
    cell(JButton(text).apply { addActionListener { actionListener(it) } })

  override fun button(text: String, action: AnAction, actionPlace: String): Cell<JButton> =
    cell(JButton(text).apply {
      addActionListener {
        ActionUtil.performAction(action, AnActionEvent.createFromAnAction(action, null, actionPlace, ActionToolbar.getDataContextFor(this)))
      }
    })

  override fun resizableRow(): Row = apply { isResizable = true }

  fun build(): JPanel = JPanel(GridBagLayout()).apply {
    isOpaque = false
    myCells.forEachIndexed { index, cell ->
      cell.constraints.gridx = index
      if (cell.constraints.fill != GridBagConstraints.NONE) cell.constraints.weightx = 1.0
      add(cell.component, cell.constraints)
    }
    if (myCells.none { it.constraints.weightx > 0 }) {
      add(Box.createHorizontalGlue(), GridBagConstraints().apply { gridx = myCells.size; weightx = 1.0 })
    }
  }
}

private class PanelImpl : Panel {
  private val myRows = ArrayList<RowImpl>()
  val cell = CellImpl(DialogPanel(GridBagLayout()))

  override fun row(init: Row.() -> Unit): Row = RowImpl().apply(init).also { myRows += it }

  override fun resizableColumn(): Panel = apply { cell.resizableColumn() }

  fun build(): DialogPanel = cell.component.apply {
    myRows.forEachIndexed { index, row ->
      add(row.build(), GridBagConstraints().apply {
        gridy = index
        weightx = 1.0
        weighty = if (row.isResizable) 1.0 else 0.0
        fill = if (row.isResizable) GridBagConstraints.BOTH else GridBagConstraints.HORIZONTAL
      })
    }
    if (myRows.none { it.isResizable }) {
      add(Box.createVerticalGlue(), GridBagConstraints().apply { gridy = myRows.size; weighty = 1.0 })
    }
  }
}
