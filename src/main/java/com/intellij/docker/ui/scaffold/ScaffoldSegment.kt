package com.intellij.docker.ui.scaffold

import javax.swing.JComponent
import javax.swing.JList

/**
 * Marks the scaffold builders, so a nested block does not reach an outer builder by accident.
 */
@DslMarker
annotation class DockerScaffold

/**
 * A part of a [Scaffold]: its component, refreshed when the data it shows changes.
 */
interface ScaffoldSegment {
  val component: JComponent

  fun refresh()
}

/**
 * Shows a given component as it is; nothing to refresh.
 */
internal class CustomSegment(override val component: JComponent) : ScaffoldSegment {
  override fun refresh() {}
}

/**
 * The row under the mouse, shared by the lists of one scaffold: row [index] of [list], the only row
 * that shows its actions.
 */
class ScaffoldListHoveredModel {
  var index: Int = -1
  var list: JList<*>? = null
}
