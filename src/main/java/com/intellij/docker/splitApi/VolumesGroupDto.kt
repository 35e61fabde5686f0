/*
 * A serializable runtime DTO that carries nothing but the id it overrides.
 */
package com.intellij.docker.splitApi

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@Serializable
data class VolumesGroupDto(
  override val id: String,
) : DockerRuntimeDto()
