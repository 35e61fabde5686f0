// Stand-in for the IDE platform: an editor of settings and the listeners of its state (no kept editor changes it).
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
}

interface SettingsEditorListener {
  fun stateChanged(editor: SettingsEditor<*>)
}
