// Stand-in for the IDE platform: insets and borders of the IDE's look.
package com.intellij.util.ui

import java.awt.Insets
import javax.swing.border.Border
import javax.swing.border.EmptyBorder

object JBUI {
  object Borders {
    @JvmStatic
    fun empty(insets: Insets): Border = EmptyBorder(insets)
  }
}

object JBInsets {
  @JvmStatic
  fun emptyInsets(): Insets = Insets(0, 0, 0, 0)
}
