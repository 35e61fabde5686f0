// Stand-in for the IDE platform: the modality a piece of UI work runs in: that of the window holding a
// component, carried in the coroutine context.
package com.intellij.openapi.application

import java.awt.Component
import java.awt.Window
import javax.swing.SwingUtilities
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ModalityState private constructor(val window: Window?) : AbstractCoroutineContextElement(Key) {
  private object Key : CoroutineContext.Key<ModalityState>

  companion object {
    @JvmStatic
    fun stateForComponent(component: Component): ModalityState = ModalityState(SwingUtilities.getWindowAncestor(component))
  }
}

fun ModalityState.asContextElement(): CoroutineContext = this
