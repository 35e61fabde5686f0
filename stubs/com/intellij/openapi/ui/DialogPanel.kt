// Stand-in for the IDE platform: the panel that the UI DSL builds.
package com.intellij.openapi.ui

import java.awt.LayoutManager
import javax.swing.JPanel

open class DialogPanel(layout: LayoutManager) : JPanel(layout)
