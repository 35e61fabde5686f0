/*
 * Serializable DockerRuntimeDto subtype pairing the overridden id with a name; data class equality
 * compares both fields.
 */
package com.intellij.docker.splitApi

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@Serializable
@ApiStatus.Internal
data class DockerApplicationRuntimeDto(override val id: String, val name: String) : DockerRuntimeDto()
