package com.intellij.docker.runtimes

import com.intellij.docker.runtimes.presentation.DockerRuntimePresentation
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.jetbrains.annotations.ApiStatus

/**
 * The project's frontend runtime presentations by backend id, so UI requests that name a runtime
 * find its node; a runtime leaves the registry when it is disposed.
 */
@Service(Service.Level.PROJECT)
@ApiStatus.Internal
class FrontendDockerRuntimeRegistry {
  private val runtimes = ConcurrentHashMap<UUID, DockerRuntimePresentation>()

  val allRuntimes: Collection<DockerRuntimePresentation>
    get() = runtimes.values

  fun registerRuntime(runtime: DockerRuntimePresentation) {
    runtimes[runtime.uniqueId] = runtime
    Disposer.register(runtime) { runtimes.remove(runtime.uniqueId, runtime) }
  }

  fun getRuntime(id: UUID): DockerRuntimePresentation? = runtimes[id]

  companion object {
    fun getInstance(project: Project): FrontendDockerRuntimeRegistry = project.service()
  }
}
