package com.intellij.docker.ui.utils

import com.intellij.ui.components.JBList

import java.awt.Component
import java.awt.event.MouseEvent

import javax.swing.JComponent
import javax.swing.SwingUtilities

/**
 * Lays out [rendererComponent] in the cell bounds of [index] and returns its deepest component at the [e] point.
 */
fun <T> JBList<T>.getDeepestRendererComponentByEvent(rendererComponent: Component, index: Int, e: MouseEvent): JComponent? {
  val cellBounds = getCellBounds(index, index)
  add(rendererComponent)
  // The cell is shifted one pixel right and narrowed by one when it has width, so a zero-width
  // cell is not given a negative width.
  rendererComponent.setBounds(if (cellBounds.width > 0) cellBounds.x + 1 else cellBounds.x,
                              cellBounds.y,
                              if (cellBounds.width > 0) cellBounds.width - 1 else cellBounds.width,
                              cellBounds.height)
  // Validation lays out the children before hit-testing.
  rendererComponent.validate()
  val point = SwingUtilities.convertPoint(e.component, e.point, rendererComponent)
  val deepestComponentAt = SwingUtilities.getDeepestComponentAt(rendererComponent, point.x, point.y) as? JComponent
  // The renderer is added only for the hit test and removed again before returning.
  remove(rendererComponent)
  return deepestComponentAt
}

/**
 * Node that is at [e] point. It could be switched to another node under the mouse or other element under the node.
 */
fun <T> JBList<T>.getElementUnderMouse(e: MouseEvent): JComponent? {
  val idx = locationToIndex(e.point)
  // locationToIndex returns -1 when the point is outside every cell or the list is empty.
  if (idx == -1) return null
  val rendererComponent = getCellRenderer().getListCellRendererComponent(this, model.getElementAt(idx), idx, selectedIndex == idx, false)!!
  return getDeepestRendererComponentByEvent(rendererComponent, idx, e)
}
