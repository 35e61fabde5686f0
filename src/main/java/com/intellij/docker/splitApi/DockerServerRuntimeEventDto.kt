/*
 * Defines the events that report a Docker server runtime being added, removed or changed. Each
 * event carries the whole runtime DTO and is serializable, and the sealed interface lets receivers
 * handle every case exhaustively.
 */
package com.intellij.docker.splitApi

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@Serializable
@ApiStatus.Internal
sealed interface DockerServerRuntimeEventDto {
  @Serializable
  data class RuntimeAdded(val runtime: DockerServerRuntimeDto) : DockerServerRuntimeEventDto

  @Serializable
  data class RuntimeRemoved(val runtime: DockerServerRuntimeDto) : DockerServerRuntimeEventDto

  @Serializable
  data class RuntimeChanged(val runtime: DockerServerRuntimeDto) : DockerServerRuntimeEventDto
}
