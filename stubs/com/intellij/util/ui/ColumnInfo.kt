// Stand-in for the IDE platform: a column of a table of items: its name, the value it shows of an item,
// and whether and how that value is edited.
package com.intellij.util.ui

abstract class ColumnInfo<Item, Aspect>(val name: String) {
  abstract fun valueOf(item: Item): Aspect?

  open fun isCellEditable(item: Item): Boolean = false

  open fun setValue(item: Item, value: Aspect) {}

  open fun getTooltipText(): String? = null

  open fun getComparator(): Comparator<Item>? = null

  open fun getColumnClass(): Class<*> = String::class.java
}
