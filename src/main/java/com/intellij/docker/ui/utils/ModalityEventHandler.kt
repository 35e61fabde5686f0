/*
 * Runs the callback with the given modality state added to the coroutine context, so coroutines it
 * starts inherit that state.
 */
package com.intellij.docker.ui.utils

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement

import kotlinx.coroutines.withContext

internal suspend fun handleModalityEvent(modalityState: ModalityState, onEvent: suspend () -> Unit) = withContext(modalityState.asContextElement()) {
  runOnEvent(onEvent)
}
