package com.intellij.docker.utils

import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.ObservableProperty

/**
 * A boolean property that reads [predicate]; its observers get the current value when
 * [notifyObservers] is called.
 */
class PredicateObservableProperty(private val predicate: () -> Boolean) : ObservableProperty<Boolean> {
  private val myListeners = mutableListOf<(Boolean) -> Unit>()

  override fun get(): Boolean = predicate()

  override fun afterChange(parentDisposable: Disposable?, listener: (Boolean) -> Unit) {
    myListeners += listener
  }

  fun notifyObservers() {
    val value = get()
    myListeners.forEach { it(value) }
  }
}
