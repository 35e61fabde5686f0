// Stand-in for the IDE platform: a text editor, shown in its content component.
package com.intellij.openapi.editor

import javax.swing.JComponent

interface Editor {
  val contentComponent: JComponent
}
