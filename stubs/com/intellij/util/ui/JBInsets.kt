// Stand-in for the IDE platform: insets.
package com.intellij.util.ui

import java.awt.Insets

open class JBInsets(top: Int, left: Int, bottom: Int, right: Int) : Insets(top, left, bottom, right) {
  companion object {
    @JvmStatic
    fun emptyInsets(): Insets = Insets(0, 0, 0, 0)
  }
}
