// Stand-in for the IDE platform's rd library: a signal that hands each value fired on it to its handlers.
package com.jetbrains.rd.util.reactive

import java.util.concurrent.CopyOnWriteArrayList

class Signal<T> {
  private val handlers = CopyOnWriteArrayList<(T) -> Unit>()

  fun fire(value: T) = handlers.forEach { it(value) }

  fun advise(handler: (T) -> Unit) {
    handlers += handler
  }
}
