// Stand-in for the IDE platform: a table model of items, one a row, shown by column infos.
package com.intellij.util.ui

import javax.swing.table.AbstractTableModel

open class ListTableModel<Item>(vararg columnInfos: ColumnInfo<Item, *>) : AbstractTableModel() {
  private val myColumns = columnInfos.toList()

  var items: List<Item> = emptyList()
    set(value) {
      // The given list is copied here, so later changes to it don't reach the table; the
      // platform's ListTableModel keeps the caller's list.
      field = value.toList()
      fireTableDataChanged()
    }

  override fun getRowCount(): Int = items.size

  override fun getColumnCount(): Int = myColumns.size

  override fun getColumnName(column: Int): String = myColumns[column].name

  override fun getColumnClass(column: Int): Class<*> = myColumns[column].getColumnClass()

  override fun getValueAt(row: Int, column: Int): Any? = myColumns[column].valueOf(items[row])

  override fun isCellEditable(row: Int, column: Int): Boolean = myColumns[column].isCellEditable(items[row])

  override fun setValueAt(value: Any?, row: Int, column: Int) {
    @Suppress("UNCHECKED_CAST")
    (myColumns[column] as ColumnInfo<Item, Any?>).setValue(items[row], value)
    fireTableCellUpdated(row, column)
  }
}
