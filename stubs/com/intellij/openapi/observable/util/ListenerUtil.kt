// Stand-in for the IDE platform: listeners that are removed when their parent is disposed.
package com.intellij.openapi.observable.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import javax.swing.event.DocumentListener
import javax.swing.text.Document

fun Document.addDocumentListener(parentDisposable: Disposable, listener: DocumentListener) {
  addDocumentListener(listener)
  Disposer.register(parentDisposable) { removeDocumentListener(listener) }
}
