package com.intellij.docker.runtimes

import com.intellij.docker.DockerServerStatus
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.splitApi.DockerRuntimeDto
import com.intellij.docker.splitApi.DockerServerRuntimeDto
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import org.jetbrains.annotations.ApiStatus

/**
 * A Docker connection: a name and an engine URL. While connected it has an agent and shows its
 * groups; [known] keeps the runtimes made for the engine's objects so their ids stay the same.
 */
@ApiStatus.Internal
class DockerServerRuntime(var name: String, var engineUrl: String) : DockerRuntime() {
  @Volatile
  var agent: DockerAgent? = null
  internal var poll: Job? = null
  internal val known = HashMap<String, DockerRuntime>()
  /** Deployments shown among the children: while they run, and when they failed or were stopped. */
  internal val deployments = CopyOnWriteArrayList<DockerDeferredRuntime<*>>()
  val isDisposed: MutableStateFlow<Boolean> = MutableStateFlow(false)

  init {
    status.value = DockerServerStatus.NotConnected
  }

  fun toServerDto(): DockerServerRuntimeDto = DockerServerRuntimeDto(id.toString(), name)

  override fun toDto(): DockerRuntimeDto? = null
}
