/*
 * Serializable DockerRuntimeDto subtype whose only data is its overridden id, so equality compares
 * just that id.
 */
package com.intellij.docker.splitApi

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@Serializable
@ApiStatus.Internal
data class ImagesGroupDto(override val id: String) : DockerRuntimeDto()
