/*
 * Serializable registry repository record of id and name, compared by value on both.
 */
package com.intellij.docker.splitApi.registry

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@Serializable
@ApiStatus.Internal
data class DockerRegistryRepositoryDto(
  val id: String,
  val name: String,
)
