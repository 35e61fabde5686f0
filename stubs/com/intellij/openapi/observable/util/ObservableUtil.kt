// Stand-in for the IDE platform: a two-way view of an observable value.
package com.intellij.openapi.observable.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.ObservableMutableProperty

/** Reads this value through [map] and writes it through [backwardMap]. */
fun <T, R> ObservableMutableProperty<T>.transform(map: (T) -> R, backwardMap: (R) -> T): ObservableMutableProperty<R> {
  val source = this
  return object : ObservableMutableProperty<R> {
    override fun get(): R = map(source.get())

    override fun set(value: R) = source.set(backwardMap(value))

    override fun afterChange(parentDisposable: Disposable?, listener: (R) -> Unit) =
      source.afterChange(parentDisposable) { listener(map(it)) }
  }
}
