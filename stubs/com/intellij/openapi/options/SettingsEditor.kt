// Stand-in for the IDE platform: an editor of settings, whose listeners learn of each change of its state.
package com.intellij.openapi.options

import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent

abstract class SettingsEditor<Settings> {
  private val myListeners = CopyOnWriteArrayList<SettingsEditorListener>()

  val component: JComponent by lazy { createEditor() }

  protected abstract fun createEditor(): JComponent

  fun addSettingsEditorListener(listener: SettingsEditorListener) {
    myListeners += listener
  }

  protected fun fireEditorStateChanged() {
    myListeners.forEach { it.stateChanged(this) }
  }
}

interface SettingsEditorListener {
  fun stateChanged(editor: SettingsEditor<*>)
}
