/*
 * Sealed, serializable base for runtime DTOs; every subtype must supply a string id.
 */
package com.intellij.docker.splitApi

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@Serializable
@ApiStatus.Internal
sealed class DockerRuntimeDto {
  abstract val id: String
}
