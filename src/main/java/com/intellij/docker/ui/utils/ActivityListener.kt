/*
 * Collects modality events, debounced, and runs the callback for the latest one under that event's
 * modality.
 */
package com.intellij.docker.ui.utils

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.util.CheckedDisposable

import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.takeWhile

/**
 * An event passes only after 200 ms with no newer one; disposal is seen only when an event then
 * passes, and collectLatest cancels a running callback once a newer event arrives.
 */
@OptIn(FlowPreview::class)
internal suspend fun collectActivityEvents(eventsFlow: MutableSharedFlow<ModalityState>, disposable: CheckedDisposable, onEvent: suspend () -> Unit) =
  eventsFlow.debounce(200).takeWhile(activityEventFilter(disposable)).collectLatest { modalityState ->
    handleModalityEvent(modalityState = modalityState, onEvent = onEvent)
  }
