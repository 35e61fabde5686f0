/*
 * Contract for a deferred runtime's presentation: a title supplier, a liveness check and a request
 * to stop the runtime.
 */
package com.intellij.docker.runtimes.presentation

import com.intellij.docker.runtimes.presentation.api.DockerRuntimePresentationInterface
import java.util.function.Supplier

interface DockerDeferredRuntimePresentationInterface : DockerRuntimePresentationInterface {
  val title: Supplier<String>

  fun isActive(): Boolean

  fun stop()
}
