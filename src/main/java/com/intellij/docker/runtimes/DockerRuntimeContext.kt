package com.intellij.docker.runtimes

import com.intellij.docker.agent.DockerAgent
import org.jetbrains.annotations.ApiStatus

/** What the runtimes of a connected server work with: its configuration and its agent. */
@ApiStatus.Internal
class DockerRuntimeContext(val serverConfiguration: DockerServerRuntime) {
  val agent: DockerAgent = checkNotNull(serverConfiguration.agent) { "${serverConfiguration.name} is not connected" }
}
