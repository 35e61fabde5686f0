/*
 * Shared helpers that fill an array and run work in the background.
 */
package com.intellij.docker.utils

import com.intellij.openapi.application.ApplicationManager

/**
 * Each slot holds the same receiver, not a copy, and an n of zero or less gives an empty array.
 */
inline fun <reified T> T.repeat(n: Int): Array<T> {
  val list = mutableListOf<T>()
  for (i in 0 until n) {
    list.add(this)
  }
  return list.toTypedArray()
}

fun onPooledThread(run: () -> Unit) {
  ApplicationManager.getApplication().executeOnPooledThread { run() }
}
