// Stand-in for the IDE platform: tells its listeners of each edit the user makes in the watched components
// (text, buttons, combo boxes, lists) and their children.
package com.intellij.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.awt.Component
import java.awt.Container
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.AbstractButton
import javax.swing.JComboBox
import javax.swing.JList
import javax.swing.event.DocumentEvent
import javax.swing.text.JTextComponent

fun interface UserActivityListener {
  fun stateChanged()
}

class UserActivityWatcher {
  private val myListeners = CopyOnWriteArrayList<UserActivityListener>()

  fun addUserActivityListener(listener: UserActivityListener, parentDisposable: Disposable) {
    myListeners += listener
    Disposer.register(parentDisposable) { myListeners -= listener }
  }

  /**
   * Unlike the platform watcher, this one hooks only components present at this call and of these
   * four kinds. Children added later, tables, trees and spinners go unwatched.
   */
  fun register(component: Component) {
    when (component) {
      is JTextComponent -> component.document.addDocumentListener(object : DocumentAdapter() {
        override fun textChanged(e: DocumentEvent) = fireUIChanged()
      })
      is AbstractButton -> component.addItemListener { fireUIChanged() }
      is JComboBox<*> -> component.addItemListener { fireUIChanged() }
      is JList<*> -> component.addListSelectionListener { fireUIChanged() }
    }
    if (component is Container) component.components.forEach(::register)
  }

  private fun fireUIChanged() {
    myListeners.forEach { it.stateChanged() }
  }
}
