// Stand-in for the IDE platform: something that frees what it holds when disposed.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
