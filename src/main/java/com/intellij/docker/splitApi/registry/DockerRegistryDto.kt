/*
 * Serializable description of one registry sent across the RPC boundary: id, display name, address
 * and username.
 */
package com.intellij.docker.splitApi.registry

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@Serializable
data class DockerRegistryDto(
  val id: String,
  val name: String,
  val address: String,
  val username: String,
)
