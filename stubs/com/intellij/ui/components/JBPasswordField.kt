// Stand-in for the IDE platform: a password field.
package com.intellij.ui.components

import javax.swing.JPasswordField

open class JBPasswordField : JPasswordField()
