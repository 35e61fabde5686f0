/*
 * Serializable data record that pairs a name with the id it overrides from DockerRuntimeDto.
 */
package com.intellij.docker.splitApi

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@Serializable
data class ComposeServiceNonPhysicalRuntimeDto(
  override val id: String,
  val name: String,
) : DockerRuntimeDto()
