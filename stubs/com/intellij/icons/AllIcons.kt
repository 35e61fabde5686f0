// Stand-in for the IDE platform: the platform's icons; their art is missing, so each is the blank placeholder.
package com.intellij.icons

import com.intellij.ui.IconManager
import javax.swing.Icon

object AllIcons {
  object Actions {
    @JvmField
    val More: Icon = IconManager.getInstance().loadRasterizedIcon("actions/more.svg", AllIcons::class.java.classLoader, 0, 0)

    @JvmField
    val EditSource: Icon = IconManager.getInstance().loadRasterizedIcon("actions/editSource.svg", AllIcons::class.java.classLoader, 0, 0)
  }
}
