// Stand-in for the IDE platform: exceptions that steer the flow (cancellation) pass on instead of being reported.
package com.intellij.diagnostic

import kotlin.coroutines.cancellation.CancellationException

fun rethrowControlFlowException(e: Throwable) {
  if (e is CancellationException) throw e
}
