package com.intellij.docker.runtimes.deploy

import com.intellij.docker.runtimes.DockerDeferredRuntime
import com.intellij.docker.runtimes.DockerRuntime
import org.jetbrains.annotations.Nls

/** Makes a runtime on a server, printing its progress to the promise's pipe. */
interface DockerDeployer<T : DockerRuntime> {
  suspend fun deploy(promise: DockerDeferredRuntime<T>, displayName: @Nls String): T
}
