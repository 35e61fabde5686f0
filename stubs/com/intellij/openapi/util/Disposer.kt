// Stand-in for the IDE platform: the tree of disposables; disposing a parent disposes its children
// first, each once. Disposables are told apart by identity, not by equals.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable

object Disposer {
  private val children = java.util.IdentityHashMap<Disposable, MutableList<Disposable>>()
  private val disposed = java.util.Collections.newSetFromMap(java.util.IdentityHashMap<Disposable, Boolean>())

  @JvmStatic
  fun register(parent: Disposable, child: Disposable) = synchronized(this) {
    children.getOrPut(parent) { ArrayList() } += child
  }

  @JvmStatic
  fun newDisposable(): Disposable = Disposable {}

  @JvmStatic
  fun newDisposable(debugName: String): Disposable = Disposable {}

  @JvmStatic
  fun isDisposed(disposable: Disposable): Boolean = synchronized(this) { disposable in disposed }

  @JvmStatic
  fun dispose(disposable: Disposable) {
    val toDispose = synchronized(this) {
      if (!disposed.add(disposable)) return
      children.remove(disposable).orEmpty()
    }
    toDispose.asReversed().forEach(::dispose)
    disposable.dispose()
  }
}
