/*
 * Serializable DockerRuntimeDto subtype that carries only the overridden id and no name.
 */
package com.intellij.docker.splitApi

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@Serializable
@ApiStatus.Internal
data class DevcontainersGroupDto(override val id: String) : DockerRuntimeDto()
