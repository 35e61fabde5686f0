/*
 * Defines a closed set of serializable registry change events, each carrying a DockerRegistryDto;
 * being sealed, a `when` over them can cover every case without an else branch.
 */
package com.intellij.docker.splitApi.registry

import com.intellij.platform.project.ProjectId
import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@Serializable
sealed interface DockerRegistryEventDto {
  @Serializable
  data class RegistryAdded(val registry: DockerRegistryDto) : DockerRegistryEventDto
  @Serializable
  data class RegistryRemoved(val registry: DockerRegistryDto) : DockerRegistryEventDto
  @Serializable
  data class RegistryRefreshed(val staleId: String, val freshRegistry: DockerRegistryDto, val projectId: ProjectId) : DockerRegistryEventDto
  @Serializable
  data class TagPushed(val staleId: String, val freshRegistry: DockerRegistryDto) : DockerRegistryEventDto
}
