// Stand-in for the IDE platform: a mouse click handler; a click it handles is consumed.
package com.intellij.ui

import java.awt.Component
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

abstract class ClickListener {
  abstract fun onClick(e: MouseEvent, clickCount: Int): Boolean

  fun installOn(c: Component) {
    c.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        if (onClick(e, e.clickCount)) e.consume()
      }
    })
  }
}
