// Stand-in for the IDE platform: the Kotlin UI DSL. `panel {}` builds a real Swing panel: its rows top to
// bottom, each row's label and cells left to right, laid out by GridBagLayout. A filling or resizable cell
// takes the row's spare width, a resizable row the panel's spare height; otherwise cells keep to the left
// and rows to the top. indent moves rows right, buttonsGroup puts its radio buttons in one group, rowsRange
// lets rows be shown or hidden together. Bindings keep a component and an observable value equal.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import java.awt.Color
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.awt.event.ActionEvent
import javax.swing.Box
import javax.swing.ButtonGroup
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JPasswordField
import javax.swing.JRadioButton
import javax.swing.JTextField
import javax.swing.JToggleButton
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

sealed interface Align {
  companion object {
    val FILL: Align = AlignBoth
  }
}

private object AlignBoth : Align

enum class AlignX : Align { FILL }

enum class RightGap(internal val width: Int) { SMALL(6) }

fun panel(init: Panel.() -> Unit): DialogPanel = Panel(0, null, ArrayList()).apply(init).build()

fun Row.actionButton(action: AnAction, actionPlace: String = ActionPlaces.UNKNOWN): Cell<ActionButton> =
  cell(ActionButton(action, action.templatePresentation.clone(), actionPlace, ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE))

class Cell<out T : JComponent> internal constructor(val component: T) {
  internal val constraints = GridBagConstraints().apply { anchor = GridBagConstraints.WEST }
  // Cells start with no gaps, and build puts none between rows, unlike the platform DSL's default
  // spacing. Only a row label gets a small gap to its right.
  private var myGaps = UnscaledGaps.EMPTY
  private var myRightGap = 0

  fun align(align: Align): Cell<T> = apply {
    constraints.fill = if (align is AlignX) GridBagConstraints.HORIZONTAL else GridBagConstraints.BOTH
  }

  fun resizableColumn(): Cell<T> = apply { constraints.weightx = 1.0 }

  fun customize(customGaps: UnscaledGaps): Cell<T> = apply {
    myGaps = customGaps
    updateInsets()
  }

  fun gap(rightGap: RightGap): Cell<T> = apply {
    myRightGap = rightGap.width
    updateInsets()
  }

  private fun updateInsets() {
    constraints.insets = Insets(myGaps.top, myGaps.left, myGaps.bottom, myGaps.right + myRightGap)
  }

  fun visible(isVisible: Boolean): Cell<T> = apply { component.isVisible = isVisible }

  fun visibleIf(property: ObservableProperty<Boolean>): Cell<T> = apply { follow(property) { visible(it) } }

  fun applyToComponent(task: T.() -> Unit): Cell<T> = apply { component.task() }
}

/**
 * Each row is laid out in a grid of its own. So, unlike the platform DSL, cells of different rows
 * share no columns, and row labels are not aligned into one column.
 */
class Row internal constructor(private val group: ButtonGroup?, private val label: JLabel?, private val indent: Int) {
  private val myCells = ArrayList<Cell<*>>()
  internal var isResizable = false
  internal val content: JPanel by lazy { build() }

  fun <T : JComponent> cell(component: T): Cell<T> = Cell(component).also { myCells += it }

  fun panel(init: Panel.() -> Unit): Panel = Panel(0, null, ArrayList()).apply(init).also {
    it.build()
    myCells += it.cell
  }

  fun label(text: String): Cell<JLabel> = cell(JLabel(text))

  /**
   * The platform's comment is an HTML text pane that wraps long text and follows links. Here it is
   * a plain gray label.
   */
  fun comment(text: String): Cell<JLabel> = cell(JLabel(text).apply { foreground = Color.GRAY })

  fun checkBox(text: String): Cell<JCheckBox> = cell(JCheckBox(text))

  fun radioButton(text: String): Cell<JRadioButton> = cell(JRadioButton(text)).also { group?.add(it.component) }

  fun textField(): Cell<JTextField> = cell(JTextField(20))

  fun passwordField(): Cell<JPasswordField> = cell(JPasswordField(20))

  fun button(text: String, actionListener: (event: ActionEvent) -> Unit): Cell<JButton> =
    cell(JButton(text).apply { addActionListener { actionListener(it) } })

  /** A button that updates [action] and performs it when enabled. */
  fun button(text: String, action: AnAction, actionPlace: String = ActionPlaces.UNKNOWN): Cell<JButton> =
    cell(JButton(text).apply {
      addActionListener {
        ActionUtil.performAction(action, AnActionEvent.createFromAnAction(action, null, actionPlace, ActionToolbar.getDataContextFor(this)))
      }
    })

  fun resizableRow(): Row = apply { isResizable = true }

  fun visible(isVisible: Boolean): Row = apply { content.isVisible = isVisible }

  fun visibleIf(property: ObservableProperty<Boolean>): Row = apply { follow(property, ::visible) }

  private fun build(): JPanel = JPanel(GridBagLayout()).apply {
    isOpaque = false
    border = javax.swing.BorderFactory.createEmptyBorder(0, indent * 20, 0, 0)
    val cells = listOfNotNull(label?.let { Cell(it).gap(RightGap.SMALL) }) + myCells
    label?.labelFor = myCells.firstOrNull()?.component
    cells.forEachIndexed { index, cell ->
      cell.constraints.gridx = index
      if (cell.constraints.fill != GridBagConstraints.NONE) cell.constraints.weightx = 1.0
      add(cell.component, cell.constraints)
    }
    if (cells.none { it.constraints.weightx > 0 }) {
      add(Box.createHorizontalGlue(), GridBagConstraints().apply { gridx = cells.size; weightx = 1.0 })
    }
  }
}

class Panel internal constructor(private val indent: Int, private val group: ButtonGroup?, private val rows: MutableList<Row>) {
  internal val cell = Cell(DialogPanel(GridBagLayout()))

  fun row(label: String? = null, init: Row.() -> Unit): Row = Row(group, label?.let(::JLabel), indent).apply(init).also { rows += it }

  fun indent(init: Panel.() -> Unit) = Panel(indent + 1, group, rows).init()

  fun buttonsGroup(init: Panel.() -> Unit) = Panel(indent, ButtonGroup(), rows).init()

  fun rowsRange(init: Panel.() -> Unit): RowsRange {
    val range = ArrayList<Row>()
    Panel(indent, group, range).init()
    rows += range
    return RowsRange(range)
  }

  fun resizableColumn(): Panel = apply { cell.resizableColumn() }

  internal fun build(): DialogPanel = cell.component.apply {
    rows.forEachIndexed { index, row ->
      add(row.content, GridBagConstraints().apply {
        gridy = index
        weightx = 1.0
        weighty = if (row.isResizable) 1.0 else 0.0
        fill = if (row.isResizable) GridBagConstraints.BOTH else GridBagConstraints.HORIZONTAL
      })
    }
    if (rows.none { it.isResizable }) {
      add(Box.createVerticalGlue(), GridBagConstraints().apply { gridy = rows.size; weighty = 1.0 })
    }
  }
}

class RowsRange internal constructor(private val rows: List<Row>) {
  fun visibleIf(property: ObservableProperty<Boolean>): RowsRange = apply { follow(property) { value -> rows.forEach { it.visible(value) } } }
}

fun <T : JToggleButton> Cell<T>.bindSelected(property: ObservableMutableProperty<Boolean>): Cell<T> = apply {
  follow(property) { component.isSelected = it }
  component.addItemListener { property.set(component.isSelected) }
}

fun <T : JTextComponent> Cell<T>.bindText(property: ObservableMutableProperty<String>): Cell<T> = apply {
  var updating = false
  follow(property) { if (component.text != it) { updating = true; component.text = it; updating = false } }
  component.document.addDocumentListener(object : DocumentListener {
    override fun insertUpdate(e: DocumentEvent) = changed()
    override fun removeUpdate(e: DocumentEvent) = changed()
    override fun changedUpdate(e: DocumentEvent) = changed()
    private fun changed() {
      if (!updating) property.set(component.text)
    }
  })
}

private fun <T> follow(property: ObservableProperty<T>, apply: (T) -> Unit) {
  apply(property.get())
  property.afterChange(apply)
}
