/*
 * Serializable runtime DTO for an image, carrying its id and display name.
 */
package com.intellij.docker.splitApi

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@Serializable
@ApiStatus.Internal
data class DockerImageRuntimeDto(override val id: String, val name: String) : DockerRuntimeDto()
