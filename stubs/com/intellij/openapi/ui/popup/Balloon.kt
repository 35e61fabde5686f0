// Stand-in for the IDE platform: a balloon popup, shown at a point.
package com.intellij.openapi.ui.popup

import com.intellij.ui.awt.RelativePoint

interface Balloon {
  enum class Position { below }

  fun show(target: RelativePoint, position: Position)
}
