/*
 * Serializable volume record pairing a name with the id overridden from DockerRuntimeDto.
 */
package com.intellij.docker.splitApi

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@Serializable
@ApiStatus.Internal
data class DockerVolumeRuntimeDto(
  override val id: String,
  val name: String,
) : DockerRuntimeDto()
