// Stand-in for the IDE platform: the IDE's label.
package com.intellij.ui.components

import javax.swing.JLabel

open class JBLabel : JLabel()
