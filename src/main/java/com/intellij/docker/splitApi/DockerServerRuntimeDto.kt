/*
 * Serializable value pairing a runtime's unique id with its display name.
 */
package com.intellij.docker.splitApi

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@Serializable
@ApiStatus.Internal
data class DockerServerRuntimeDto(val uniqueId: String, val presentableName: String)
