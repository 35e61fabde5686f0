/*
 * Serializable DockerRuntimeDto subtype with the same id and name shape as
 * DockerApplicationRuntimeDto, yet a separate type.
 */
package com.intellij.docker.splitApi

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@Serializable
@ApiStatus.Internal
data class DockerDeferredRuntimeDto(override val id: String, val name: String) : DockerRuntimeDto()
