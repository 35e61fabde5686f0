/*
 * Shows a list of items as an in-place editable table with a toolbar for add, edit, remove and
 * optional move up and down. The columns come from the ColumnBuilder lambda, the rows live in a
 * ListTableModel, and each toolbar button calls a private handler. Adding asks itemProducer for a
 * row and starts editing its first cell; removing asks removeItem about each selected row. Callers
 * read the rows through data and replace them with refreshData.
 */
package com.intellij.docker.ui.components

import com.intellij.docker.ui.utils.ColumnBuilder
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.DoubleClickListener
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.TableUtil
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.TableView
import com.intellij.util.containers.nullize
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ComponentWithEmptyText
import com.intellij.util.ui.JBInsets
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.StatusText
import java.awt.BorderLayout
import java.awt.event.MouseEvent
import javax.swing.JPanel
import javax.swing.ListSelectionModel
import javax.swing.border.CompoundBorder

/**
 * A null from itemProducer cancels an add, and a false from removeItem keeps that row in the
 * table.
 */
class InplaceAddEditRemovePanelEx<T : Any>(
  private val itemProducer: () -> T?,
  columns: (ColumnBuilder<T>.() -> Unit),
  @NlsContexts.Label
  title: String? = null,
  enableUpDownActions: Boolean = true,
  customizeDecorator: (ToolbarDecorator.() -> Unit) = {},
  private val removeItem: (T?.() -> Boolean) = { true },
) : JPanel(BorderLayout()), ComponentWithEmptyText {
  private val myColumns: Array<ColumnInfo<T, *>>
  private val myTableModel: ListTableModel<T>

  private val myTable: TableView<T>

  init {
    val builder = ColumnBuilder<T>()
    builder.columns()
    myColumns = builder.build()

    myTableModel = ListTableModel(*myColumns)
    val view = TableView(myTableModel)
    // With zero or one column the header row is hidden.
    if (myColumns.size <= 1) {
      view.setShowColumns(false)
    }
    view.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION)
    // A double-click goes through the same path as the toolbar edit button.
    object : DoubleClickListener() {
      override fun onDoubleClick(event: MouseEvent): Boolean {
        doEdit()
        return true
      }
    }.installOn(view)
    myTable = view

    val decorator = ToolbarDecorator.createDecorator(myTable)
    decorator.setAddAction { doAdd() }
    decorator.setEditAction { doEdit() }
    decorator.setRemoveAction { doRemove() }

    if (enableUpDownActions) {
      decorator.setMoveUpAction { doUp() }
      decorator.setMoveDownAction { doDown() }
    }
    // Runs after the default actions are set, so the customizer can replace or extend them.
    decorator.customizeDecorator()
    add(decorator.createPanel(), BorderLayout.CENTER)

    if (title != null) {
      val outerBorder = IdeBorderFactory.createTitledBorder(title, false, JBInsets.emptyInsets())
        .setShowLine(false)
      // The titled border wraps the panel's existing border instead of replacing it.
      border = CompoundBorder(outerBorder, border)
    }
  }

  // Rows in current model order, including toolbar moves and removals.
  val data: List<T>
    get() = myTableModel.items

  fun refreshData(data: List<T>) {
    myTableModel.items = data
  }

  override fun getEmptyText(): StatusText {
    return myTable.emptyText
  }

  private fun doUp(): Int {
    return TableUtil.moveSelectedItemsUp(myTable)
  }

  private fun doDown(): Int {
    return TableUtil.moveSelectedItemsDown(myTable)
  }

  private fun doAdd() {
    // The elvis return leaves the table unchanged when itemProducer yields null.
    myTableModel.addRow(itemProducer() ?: return)
    // The new row is appended last, so with 3 rows it gets index 3.
    val index = myTableModel.rowCount - 1
    myTable.setRowSelectionInterval(index, index)
    val selected = myTable.selectedRow
    if (selected != -1) {
      myTable.editCellAt(selected, 0)
    }
  }

  private fun doEdit() {
    // Skipped while an editor is active, so a double-click inside the editor does not restart
    // editing.
    if (!myTable.isEditing) {
      val selected = myTable.selectedRow
      if (selected != -1) {
        myTable.editCellAt(selected, 0)
      }
    }
  }

  private fun doRemove() {
    if (myTable.isEditing) {
      // Commits the pending edit before any rows are deleted or shifted.
      myTable.cellEditor.stopCellEditing()
    }
    // A null or empty selection returns here, and sorting puts the indices in ascending order for
    // the reverse loop.
    val selected = myTable.selectedRows?.toList().nullize()?.sorted() ?: return
    // remove from the highest index down so the remaining indices stay valid
    for (idx in (selected.indices.reversed()).map { selected[it] }) {
      if (data[idx].removeItem()) {
        myTableModel.removeRow(idx)
      }
    }
    myTableModel.fireTableDataChanged()
    // Reselects the first removed index, clamped to the last row: removing rows 3 and 4 of 5
    // leaves 3 rows, so row 2 is selected; an empty table gives -1 and nothing is selected.
    var selection = selected[0]
    if (selection >= myTableModel.rowCount) {
      selection = myTableModel.rowCount - 1
    }
    if (selection >= 0) {
      myTable.setRowSelectionInterval(selection, selection)
    }
  }
}
