// Stand-in for the IDE platform: observable values for UI state. Setting a new value calls every listener
// registered with afterChange; a listener registered with a parent disposable goes when the parent is disposed.
package com.intellij.openapi.observable.properties

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

interface ObservableProperty<T> {
  fun get(): T

  fun afterChange(parentDisposable: Disposable?, listener: (T) -> Unit)

  fun afterChange(listener: (T) -> Unit) = afterChange(null, listener)
}

interface ObservableMutableProperty<T> : ObservableProperty<T> {
  fun set(value: T)
}

interface GraphProperty<T> : ObservableMutableProperty<T>

class PropertyGraph {
  fun <T> property(initial: T): GraphProperty<T> = object : GraphProperty<T> {
    private var value = initial
    private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

    override fun get(): T = value

    override fun set(value: T) {
      if (this.value == value) return
      this.value = value
      listeners.forEach { it(value) }
    }

    override fun afterChange(parentDisposable: Disposable?, listener: (T) -> Unit) {
      listeners += listener
      if (parentDisposable != null) Disposer.register(parentDisposable) { listeners -= listener }
    }
  }
}
