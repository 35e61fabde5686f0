// Stand-in for the IDE platform: the panel that the Kotlin UI DSL builds.
package com.intellij.openapi.ui

import java.awt.GridBagLayout
import javax.swing.JComponent
import javax.swing.JPanel

class DialogPanel : JPanel(GridBagLayout()) {
  var preferredFocusedComponent: JComponent? = null
}
