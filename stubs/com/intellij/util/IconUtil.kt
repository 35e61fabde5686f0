// Stand-in for the IDE platform: common icons (blank placeholders, see IconManager).
package com.intellij.util

import com.intellij.ui.IconManager
import javax.swing.Icon

object IconUtil {
  @JvmStatic
  fun getAddIcon(): Icon = IconManager.getInstance().loadRasterizedIcon("general/add.svg", IconUtil::class.java.classLoader, 0, 0)
}
