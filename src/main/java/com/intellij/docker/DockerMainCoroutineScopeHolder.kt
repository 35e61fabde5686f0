/*
 * Wraps the one CoroutineScope passed to this service so Docker code can start coroutines,
 * deferred results, lazy values, futures and child scopes that share that scope's lifetime. Each
 * method forwards its arguments unchanged to the matching kotlinx or platform builder. Callers
 * reach the shared instance through getInstance.
 */
package com.intellij.docker

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.platform.util.coroutines.childScope
import com.intellij.util.SuspendingLazy
import com.intellij.util.suspendingLazy
import java.util.concurrent.CompletableFuture
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.future.future
import kotlinx.coroutines.launch
import org.jetbrains.annotations.ApiStatus

@Service
@ApiStatus.Internal
class DockerMainCoroutineScopeHolder(
  private val myScope: CoroutineScope,
) {

  /**
   * DelicateCoroutinesApi is an opt-in marker, so reading the raw scope compiles only where
   * callers opt in explicitly.
   */
  @DelicateCoroutinesApi
  val scope: CoroutineScope = myScope

  fun launch(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit,
  ): Job {
    return myScope.launch(context, start, block)
  }

  fun <T> runAsync(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> T,
  ): Deferred<T> {
    // An exception thrown by block is stored in the Deferred and rethrown when it is awaited.
    return myScope.async(context, start, block)
  }

  fun <T> suspendingLazy(
    initializerContext: CoroutineContext = EmptyCoroutineContext,
    initializer: suspend CoroutineScope.() -> T,
  ): SuspendingLazy<T> {
    // The initializer runs in myScope with initializerContext added.
    return suspendingLazy(
      coroutineScope = myScope,
      coroutineContext = initializerContext,
      initializer = initializer,
    )
  }

  fun <T> future(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> T,
  ): CompletableFuture<T> {
    // Bridges to CompletableFuture for Java callers; cancelling the returned future cancels the
    // coroutine.
    return myScope.future(context, start, block)
  }

  /**
   * supervisor defaults to true, so a failing child of the new scope does not cancel its siblings;
   * every scope made here gets the same fixed name.
   */
  fun createChildScope(context: CoroutineContext = EmptyCoroutineContext, supervisor: Boolean = true): CoroutineScope {
    return myScope.childScope("Docker main scope child", context, supervisor)
  }

  fun createNamedChildScope(name: String): CoroutineScope {
    return myScope.childScope(name)
  }

  companion object {
    /**
     * service() returns the single instance the platform registered for this class.
     */
    fun getInstance(): DockerMainCoroutineScopeHolder = service()
  }
}
