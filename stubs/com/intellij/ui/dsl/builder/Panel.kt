// Stand-in for the IDE platform: the Kotlin UI DSL. A panel is a grid of rows, a row's label in the first column
// and its cells in the second; indent moves rows right, buttonsGroup puts its radio buttons in one group,
// rowsRange lets rows be shown or hidden together. Bindings keep a component and an observable value equal.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.ui.DialogPanel
import java.awt.Color
import java.awt.FlowLayout
import java.awt.GridBagConstraints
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

fun panel(init: Panel.() -> Unit): DialogPanel = DialogPanel().apply {
  val grid = Grid(this)
  Panel(grid, 0, null, ArrayList()).init()
  add(Box.createGlue(), grid.constraints(0, 2, 0.0).apply { weighty = 1.0 })
}

internal class Grid(private val container: DialogPanel) {
  private var rows = 0

  fun add(row: Row, indent: Int) {
    row.label?.let {
      it.labelFor = row.content.components.firstOrNull()
      container.add(it, constraints(0, 1, 0.0).apply { insets = Insets(0, indent * 20, 0, 4) })
    }
    container.add(row.content, constraints(if (row.label == null) 0 else 1, if (row.label == null) 2 else 1, 1.0).apply {
      if (row.label == null) insets = Insets(0, indent * 20, 0, 0)
    })
    rows++
  }

  fun constraints(column: Int, width: Int, weight: Double) = GridBagConstraints().apply {
    gridx = column
    gridy = rows
    gridwidth = width
    weightx = weight
    anchor = GridBagConstraints.WEST
    fill = GridBagConstraints.HORIZONTAL
  }
}

class Panel internal constructor(private val grid: Grid, private val indent: Int, private val group: ButtonGroup?,
                                 private val rows: MutableList<Row>) {
  fun row(label: String? = null, init: Row.() -> Unit): Row {
    val row = Row(group, label?.let(::JLabel))
    row.init()
    grid.add(row, indent)
    rows += row
    return row
  }

  fun indent(init: Panel.() -> Unit) = Panel(grid, indent + 1, group, rows).init()

  fun buttonsGroup(init: Panel.() -> Unit) = Panel(grid, indent, ButtonGroup(), rows).init()

  fun rowsRange(init: Panel.() -> Unit): RowsRange {
    val range = ArrayList<Row>()
    Panel(grid, indent, group, range).init()
    rows += range
    return RowsRange(range)
  }
}

class Row internal constructor(private val group: ButtonGroup?, internal val label: JLabel?) {
  internal val content = JPanel(FlowLayout(FlowLayout.LEADING, 4, 2))

  fun <T : JComponent> cell(component: T): Cell<T> = Cell(component).also { content.add(component) }

  fun label(text: String): Cell<JLabel> = cell(JLabel(text))

  fun comment(text: String): Cell<JLabel> = cell(JLabel(text).apply { foreground = Color.GRAY })

  fun checkBox(text: String): Cell<JCheckBox> = cell(JCheckBox(text))

  fun radioButton(text: String): Cell<JRadioButton> = cell(JRadioButton(text)).also { group?.add(it.component) }

  fun textField(): Cell<JTextField> = cell(JTextField(20))

  fun passwordField(): Cell<JPasswordField> = cell(JPasswordField(20))

  fun button(text: String, action: (ActionEvent) -> Unit): Cell<JButton> = cell(JButton(text).apply { addActionListener(action) })

  fun visible(isVisible: Boolean): Row = apply {
    content.isVisible = isVisible
    label?.isVisible = isVisible
  }

  fun visibleIf(property: ObservableProperty<Boolean>): Row = apply { follow(property, ::visible) }
}

class RowsRange internal constructor(private val rows: List<Row>) {
  fun visibleIf(property: ObservableProperty<Boolean>): RowsRange = apply { follow(property) { value -> rows.forEach { it.visible(value) } } }
}

class Cell<T : JComponent> internal constructor(val component: T) {
  fun visibleIf(property: ObservableProperty<Boolean>): Cell<T> = apply { follow(property) { component.isVisible = it } }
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
  property.afterChange(null, apply)
}
