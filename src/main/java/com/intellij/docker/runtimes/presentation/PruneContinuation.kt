package com.intellij.docker.runtimes.presentation

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

private class PruneContinuation(private val owner: DockerRuntimePresentation, completion: Continuation<Unit>?) :
  ContinuationImpl(completion) {
  var savedValue: Any? = null
  var result: Any? = null
  /**
   * Resumption state for prune; label records where execution continues.
   */
  var label: Int = 0

  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    // The sign bit marks this call as a resumption of the suspended prune.
    this.label = this.label or Integer.MIN_VALUE
    // Re-enters the prune body with this continuation, which resumes from the saved label and
    // result.
    return DockerRuntimePresentation.`prune$suspendImpl`(owner, this)
  }
}
