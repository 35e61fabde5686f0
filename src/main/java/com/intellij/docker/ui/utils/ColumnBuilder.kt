/*
 * Collects table column definitions from repeated column and booleanColumn calls, then hands them
 * out through build. Each call wraps the caller's getter, optional setter, tooltip and comparator
 * in an anonymous ColumnInfo. The columns keep the order in which they were added.
 */
package com.intellij.docker.ui.utils

import com.intellij.openapi.util.NlsContexts
import com.intellij.util.ui.ColumnInfo
import org.jetbrains.annotations.Nls
import java.util.Comparator

class ColumnBuilder<T> {
  private val myColumns: MutableList<ColumnInfo<T, *>> = ArrayList()
  /**
   * Returns the result of adding to an ArrayList, so the value is always true.
   */
  fun column(@NlsContexts.ColumnName title: String, getter: (T) -> String, setter: ((T, String) -> Unit)? = null, @Nls tooltip: String? = null, comparator: Comparator<T>? = null): Boolean {
    return myColumns.add(object : ColumnInfo<T, String>(title) {
      override fun valueOf(item: T): String = getter(item)

      // Editable only when a setter was supplied
      override fun isCellEditable(item: T): Boolean = setter != null

      override fun setValue(item: T, value: String) {
        // With no setter the value is dropped, but isCellEditable already stops the table from
        // offering an edit.
        setter?.invoke(item, value)
      }

      override fun getTooltipText(): String? = tooltip

      override fun getComparator(): Comparator<T>? = comparator
    })
  }

  fun booleanColumn(@NlsContexts.ColumnName title: String, getter: (T) -> Boolean, setter: ((T, Boolean) -> Unit)? = null, @Nls tooltip: String? = null, comparator: Comparator<T>? = null): Boolean {
    return myColumns.add(object : ColumnInfo<T, Boolean>(title) {
      override fun valueOf(item: T): Boolean = getter(item)

      // Returning the boxed Boolean class rather than the primitive lets a Swing table choose its
      // checkbox renderer and editor for this column.
      override fun getColumnClass(): Class<*> = Boolean::class.javaObjectType

      // Editable only when a setter was supplied
      override fun isCellEditable(item: T): Boolean = setter != null

      override fun setValue(item: T, value: Boolean) {
        setter?.invoke(item, value)
      }

      override fun getTooltipText(): String? = tooltip

      override fun getComparator(): Comparator<T>? = comparator
    })
  }

  internal fun build(): Array<ColumnInfo<T, *>> {
    // toTypedArray makes a new array, so adding columns later does not change an array that was
    // already returned.
    return myColumns.toTypedArray()
  }
}
