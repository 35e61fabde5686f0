/*
 * Serializable runtime entry with a string id, a name and a predefined flag, carried as one
 * subtype of the sealed runtime DTO.
 */
package com.intellij.docker.splitApi

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@Serializable
@ApiStatus.Internal
data class DockerNetworkRuntimeDto(
  override val id: String,
  val name: String,
  val isPredefined: Boolean,
) : DockerRuntimeDto()
