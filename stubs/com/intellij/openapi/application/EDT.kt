// Stand-in for the IDE platform: the event dispatch thread as a coroutine dispatcher (Swing's).
package com.intellij.openapi.application

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing

val Dispatchers.EDT: CoroutineContext
  get() = Dispatchers.Swing
