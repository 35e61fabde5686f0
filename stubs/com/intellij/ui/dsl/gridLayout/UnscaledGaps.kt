// Stand-in for the IDE platform: the gaps around a cell of the UI DSL, in pixels.
package com.intellij.ui.dsl.gridLayout

class UnscaledGaps(val top: Int, val left: Int, val bottom: Int, val right: Int) {
  companion object {
    @JvmField
    val EMPTY: UnscaledGaps = UnscaledGaps(0, 0, 0, 0)
  }
}
