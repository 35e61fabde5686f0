package com.intellij.docker.splitApi

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

/**
 * Serializable DTO describing the status of a Docker job.
 */
@Serializable
@ApiStatus.Internal
data class DockerJobStatusDto(
  val isActive: Boolean,
  val isCompleted: Boolean,
  val isCancelled: Boolean,
  val completionCause: String?,
)
