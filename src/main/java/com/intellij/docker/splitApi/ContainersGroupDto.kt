/*
 * Serializable data record that carries only the id DockerRuntimeDto requires, so equality depends
 * on that id alone.
 */
package com.intellij.docker.splitApi

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@Serializable
data class ContainersGroupDto(override val id: String) : DockerRuntimeDto()
