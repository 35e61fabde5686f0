/*
 * Holds one shared suspending action that does nothing when run in a coroutine scope.
 */
package com.intellij.docker.splitApi

import kotlinx.coroutines.CoroutineScope

internal val emptyUiRequestAction: suspend CoroutineScope.() -> Unit = {}
