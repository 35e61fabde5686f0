package com.intellij.docker.splitApi.registry

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

/**
 * Serializable events that identify a Docker registry UI panel to fetch.
 */
@Serializable
@ApiStatus.Internal
sealed interface DockerRegistryUIEventDto {
  @Serializable
  data class FetchTagPanelIdEvent(val registryId: String, val tagId: String) : DockerRegistryUIEventDto

  /**
   * Pairs a repository id with its registry id.
   */
  @Serializable
  data class FetchRepositoryPanelIdEvent(val registryId: String, val repositoryId: String) : DockerRegistryUIEventDto
}
