// Stand-in for the IDE platform: a value that can be read and watched.
package com.intellij.openapi.observable.properties

interface ObservableProperty<T> {
  fun get(): T

  fun afterChange(listener: (T) -> Unit)
}
