// Stand-in for the IDE platform: a flow layout whose preferred size counts the rows it wraps into at the
// container's width.
package com.intellij.util.ui

import java.awt.Component
import java.awt.Container
import java.awt.Dimension
import java.awt.FlowLayout

class WrapLayout(align: Int, hgap: Int, vgap: Int) : FlowLayout(align, hgap, vgap) {
  override fun preferredLayoutSize(target: Container): Dimension = layoutSize(target) { it.preferredSize }

  /**
   * The platform's WrapLayout takes hgap + 1 off the minimum width. This stub returns the full
   * width, computed as for the preferred size.
   */
  override fun minimumLayoutSize(target: Container): Dimension = layoutSize(target) { it.minimumSize }

  private fun layoutSize(target: Container, sizeOf: (Component) -> Dimension): Dimension = synchronized(target.treeLock) {
    val insets = target.insets
    val maxWidth = (if (target.width > 0) target.width else Int.MAX_VALUE) - insets.left - insets.right - hgap * 2
    var width = 0
    var height = 0
    var rowWidth = 0
    var rowHeight = 0
    for (component in target.components.filter { it.isVisible }) {
      val size = sizeOf(component)
      if (rowWidth > 0 && rowWidth + hgap + size.width > maxWidth) {
        width = maxOf(width, rowWidth)
        height += rowHeight + vgap
        rowWidth = 0
        rowHeight = 0
      }
      rowWidth += (if (rowWidth > 0) hgap else 0) + size.width
      rowHeight = maxOf(rowHeight, size.height)
    }
    Dimension(maxOf(width, rowWidth) + insets.left + insets.right + hgap * 2, height + rowHeight + insets.top + insets.bottom + vgap * 2)
  }
}
