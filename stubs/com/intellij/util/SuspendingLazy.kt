// Stand-in for the IDE platform: a value computed once, on first request, in the given scope.
package com.intellij.util

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async

interface SuspendingLazy<out T> {
  suspend fun getValue(): T
}

fun <T> suspendingLazy(coroutineScope: CoroutineScope, coroutineContext: CoroutineContext, initializer: suspend CoroutineScope.() -> T): SuspendingLazy<T> {
  val deferred = coroutineScope.async(coroutineContext, CoroutineStart.LAZY, initializer)
  return object : SuspendingLazy<T> {
    override suspend fun getValue(): T = deferred.await()
  }
}
