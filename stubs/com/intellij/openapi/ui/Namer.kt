// Stand-in for the IDE platform: names the items of a master/details list.
package com.intellij.openapi.ui

interface Namer<T> {
  fun getName(item: T): String

  fun canRename(item: T): Boolean

  fun setName(item: T, name: String)
}
