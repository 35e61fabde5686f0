// Stand-in for the IDE platform: a button that runs its action, with more actions, its options, in a
// popup menu opened by the popup trigger (a right click).
package com.intellij.ui.components

import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Action
import javax.swing.JButton
import javax.swing.JPopupMenu

open class JBOptionButton(action: Action?, var options: Array<Action>?) : JButton(action) {
  /** Whether a separator is drawn between the button and its options' arrow. */
  var addSeparator: Boolean = true

  init {
    addMouseListener(object : MouseAdapter() {
      override fun mousePressed(e: MouseEvent) = showOptions(e)

      override fun mouseReleased(e: MouseEvent) = showOptions(e)
    })
  }

  private fun showOptions(e: MouseEvent) {
    val options = options ?: return
    if (!e.isPopupTrigger || options.isEmpty()) return
    JPopupMenu().apply { options.forEach { add(it) } }.show(this, 0, height)
  }
}
