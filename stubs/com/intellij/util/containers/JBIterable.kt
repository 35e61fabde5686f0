// Stand-in for the IDE platform: an iterable with filters.
package com.intellij.util.containers

class JBIterable<E>(private val items: List<E>) : Iterable<E> by items {
  fun <T> filter(type: Class<T>): JBIterable<T> = JBIterable(items.filterIsInstance(type))
}
