// Stand-in for the IDE platform: a table over a list model of items.
package com.intellij.ui.table

import com.intellij.util.ui.ListTableModel
import javax.swing.JTable

open class TableView<Item>(model: ListTableModel<Item>) : JTable(model)
