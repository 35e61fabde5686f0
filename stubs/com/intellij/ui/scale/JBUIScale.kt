// Stand-in for the IDE platform: scales sizes for the screen; here the scale is 1.
package com.intellij.ui.scale

object JBUIScale {
  @JvmStatic
  fun scale(i: Int): Int = i
}
