/*
 * Serializable data record that holds a name and the overridden DockerRuntimeDto id, with equality
 * based on both values.
 */
package com.intellij.docker.splitApi

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@Serializable
data class ComposeServiceRuntimeDto(
  override val id: String,
  val name: String,
) : DockerRuntimeDto()
