// Stand-in for the IDE platform: a list model that keeps its items sorted.
package com.intellij.ui

import javax.swing.AbstractListModel

class SortedListModel<T>(private val comparator: Comparator<in T>) : AbstractListModel<T>() {
  private val myItems = ArrayList<T>()

  val items: List<T>
    get() = ArrayList(myItems)

  /** Inserts after the items that sort before or with [item]; returns its index. */
  fun add(item: T): Int {
    val index = myItems.indexOfFirst { comparator.compare(it, item) > 0 }.let { if (it < 0) myItems.size else it }
    myItems.add(index, item)
    fireIntervalAdded(this, index, index)
    return index
  }

  fun remove(item: T) {
    val index = myItems.indexOf(item)
    if (index < 0) return
    myItems.removeAt(index)
    fireIntervalRemoved(this, index, index)
  }

  override fun getSize(): Int = myItems.size

  override fun getElementAt(index: Int): T = myItems[index]
}
