// Stand-in for the IDE platform: the plug-in's art is missing, so every icon is a blank 16x16
// placeholder.
package com.intellij.ui

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

class IconManager {
  fun loadRasterizedIcon(path: String, classLoader: ClassLoader, cacheKey: Int, flags: Int): Icon =
    ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), path)

  fun loadRasterizedIcon(path: String, expUIPath: String, classLoader: ClassLoader, cacheKey: Int, flags: Int): Icon =
    loadRasterizedIcon(path, classLoader, cacheKey, flags)

  companion object {
    private val instance = IconManager()

    @JvmStatic
    fun getInstance(): IconManager = instance
  }
}
