package com.intellij.docker.runtimes

import com.github.dockerjava.api.command.InspectVolumeResponse
import com.github.dockerjava.api.model.Container
import com.github.dockerjava.api.model.Image
import com.github.dockerjava.api.model.Network
import com.intellij.docker.DockerStatus
import com.intellij.docker.UnknownDockerStatus
import com.intellij.docker.splitApi.ComposeApplicationRuntimeDto
import com.intellij.docker.splitApi.ComposeServiceRuntimeDto
import com.intellij.docker.splitApi.ContainersGroupDto
import com.intellij.docker.splitApi.DevcontainersGroupDto
import com.intellij.docker.splitApi.DockerApplicationRuntimeDto
import com.intellij.docker.splitApi.DockerImageRuntimeDto
import com.intellij.docker.splitApi.DockerNetworkRuntimeDto
import com.intellij.docker.splitApi.DockerRuntimeDto
import com.intellij.docker.splitApi.DockerVolumeRuntimeDto
import com.intellij.docker.splitApi.ImagesGroupDto
import com.intellij.docker.splitApi.NetworksGroupDto
import com.intellij.docker.splitApi.VolumesGroupDto
import com.intellij.openapi.project.Project
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import org.jetbrains.annotations.ApiStatus

/**
 * A node of the backend's Docker model: a server or what a connected server holds. The frontend
 * knows it by [id]; [status] and [children] are what its node shows.
 */
@ApiStatus.Internal
abstract class DockerRuntime {
  val id: UUID = UUID.randomUUID()
  val status: MutableStateFlow<DockerStatus> = MutableStateFlow(UnknownDockerStatus)
  var children: List<DockerRuntime> = emptyList()

  /** What the frontend gets of it as a child; a server is nobody's child. */
  abstract fun toDto(): DockerRuntimeDto?
}

/** One of the groups a connected server shows. */
class DockerGroupRuntime(val kind: Kind) : DockerRuntime() {
  enum class Kind { CONTAINERS, DEVCONTAINERS, IMAGES, NETWORKS, VOLUMES }

  override fun toDto(): DockerRuntimeDto = when (kind) {
    Kind.CONTAINERS -> ContainersGroupDto(id.toString())
    Kind.DEVCONTAINERS -> DevcontainersGroupDto(id.toString())
    Kind.IMAGES -> ImagesGroupDto(id.toString())
    Kind.NETWORKS -> NetworksGroupDto(id.toString())
    Kind.VOLUMES -> VolumesGroupDto(id.toString())
  }
}

/** The containers that share a `com.docker.compose.project` label; its children are the services. */
class ComposeApplicationRuntime(val name: String) : DockerRuntime() {
  override fun toDto(): DockerRuntimeDto = ComposeApplicationRuntimeDto(id.toString(), name)
}

/** The containers of one compose service. */
class ComposeServiceRuntime(val name: String) : DockerRuntime() {
  override fun toDto(): DockerRuntimeDto = ComposeServiceRuntimeDto(id.toString(), name)
}

/** A container or an image: a runtime of one object [T] of the engine, read from it or made by a deployment. */
abstract class DockerPhysicalRuntime<T> : DockerRuntime()

/** A container. */
class DockerApplicationRuntime(var container: Container) : DockerPhysicalRuntime<Container>() {
  /** The container a deployment on [context]'s server created for [project]. */
  @Suppress("UNUSED_PARAMETER")
  constructor(context: DockerRuntimeContext, container: Container, project: Project) : this(container)

  val name: String
    get() = container.names?.firstOrNull()?.removePrefix("/") ?: container.id.take(12)

  override fun toDto(): DockerRuntimeDto = DockerApplicationRuntimeDto(id.toString(), name)
}

/** An image, named by its first tag, else by its short id. */
class DockerImageRuntimeImpl(var image: Image) : DockerPhysicalRuntime<Image>() {
  /** The image a deployment on [context]'s server ran for [project]. */
  @Suppress("UNUSED_PARAMETER")
  constructor(context: DockerRuntimeContext, image: Image, project: Project) : this(image)

  val name: String
    get() = image.repoTags?.firstOrNull { it != "<none>:<none>" } ?: image.id.removePrefix("sha256:").take(12)

  override fun toDto(): DockerRuntimeDto = DockerImageRuntimeDto(id.toString(), name)
}

class DockerNetworkRuntime(var network: Network) : DockerRuntime() {
  val isPredefined: Boolean
    get() = network.name in PREDEFINED_NETWORKS

  override fun toDto(): DockerRuntimeDto = DockerNetworkRuntimeDto(id.toString(), network.name, isPredefined)

  companion object {
    val PREDEFINED_NETWORKS: Set<String> = setOf("bridge", "host", "none")
  }
}

class DockerVolumeRuntime(var volume: InspectVolumeResponse) : DockerRuntime() {
  override fun toDto(): DockerRuntimeDto = DockerVolumeRuntimeDto(id.toString(), volume.name)
}
