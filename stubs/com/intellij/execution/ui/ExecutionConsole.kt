// Stand-in for the IDE platform: what a run shows in its tab.
package com.intellij.execution.ui

import javax.swing.JComponent

interface ExecutionConsole {
  val component: JComponent
}
