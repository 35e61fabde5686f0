/*
 * Invokes the suspending callback directly in the caller's coroutine and context.
 */
package com.intellij.docker.ui.utils

internal suspend fun runOnEvent(onEvent: suspend () -> Unit) = onEvent()
