// Stand-in for the IDE platform: the panel that the Kotlin UI DSL builds.
package com.intellij.openapi.ui

import java.awt.GridBagLayout
import java.awt.LayoutManager
import javax.swing.JComponent
import javax.swing.JPanel

open class DialogPanel(layout: LayoutManager = GridBagLayout()) : JPanel(layout) {
  var preferredFocusedComponent: JComponent? = null
}
