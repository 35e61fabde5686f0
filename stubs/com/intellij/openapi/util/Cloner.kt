// Stand-in for the IDE platform: clones and copies the items of a master/details list.
package com.intellij.openapi.util

interface Cloner<T> {
  fun cloneOf(item: T): T

  fun copyOf(item: T): T
}
