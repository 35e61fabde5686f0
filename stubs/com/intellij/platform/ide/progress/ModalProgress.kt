// Stand-in for the IDE platform: a task that the UI waits for, as behind a modal progress dialog. Here the
// task runs in the calling thread, which waits until it ends.
package com.intellij.platform.ide.progress

import java.awt.Component
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

class ModalTaskOwner private constructor(val component: Component) {
  companion object {
    @JvmStatic
    fun component(component: Component): ModalTaskOwner = ModalTaskOwner(component)
  }
}

fun <T> runWithModalProgressBlocking(owner: ModalTaskOwner, title: String, action: suspend CoroutineScope.() -> T): T =
  runBlocking { action() }
