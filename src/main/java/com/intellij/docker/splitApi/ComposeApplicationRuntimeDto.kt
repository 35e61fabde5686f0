/*
 * Serializable record of a Compose application runtime's id and display name.
 */
package com.intellij.docker.splitApi

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@Serializable
@ApiStatus.Internal
data class ComposeApplicationRuntimeDto(
  override val id: String,
  val name: String,
) : DockerRuntimeDto()
