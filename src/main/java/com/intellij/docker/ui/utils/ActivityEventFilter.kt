/*
 * Builds a predicate that ignores its modality argument and holds until disposal.
 */
package com.intellij.docker.ui.utils

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.util.CheckedDisposable

internal fun activityEventFilter(disposable: CheckedDisposable): suspend (ModalityState) -> Boolean = { !disposable.isDisposed }
