// Stand-in for the IDE platform: the platform's icons (blank placeholders, see IconManager).
package com.intellij.icons

import com.intellij.ui.IconManager
import javax.swing.Icon

object AllIcons {
  object Actions {
    @JvmField
    val EditSource: Icon = IconManager.getInstance().loadRasterizedIcon("actions/editSource.svg", AllIcons::class.java.classLoader, 0, 0)
  }
}
