/*
 * Describes serializable docker-ui update requests as a sealed hierarchy, so a receiver can match
 * every kind exhaustively; all but one name their target runtime by runtimeId.
 */
package com.intellij.docker.splitApi

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

/**
 * A single docker-ui update request.
 */
@Serializable
@ApiStatus.Internal
sealed interface DockerUiUpdateRequestDto {

  /**
   * A data object with no fields, so every such request is equal to every other.
   */
  @Serializable
  data object UpdateMainContributor: DockerUiUpdateRequestDto

  /**
   * Both newStatus and traceMessage may be null.
   */
  @Serializable
  data class UpdatePresentationById(
    val runtimeId: String,
    val newStatus: DockerStatusDto?,
    val traceMessage: String?,
    val nodeUpdateKind: DockerNodeUpdateKind,
  ): DockerUiUpdateRequestDto

  @Serializable
  data class UpdateTabsById(val runtimeId: String): DockerUiUpdateRequestDto

  @Serializable
  data class UpdateChildren(
    val runtimeId: String,
    val children: List<DockerRuntimeDto>,
  ): DockerUiUpdateRequestDto

  /**
   * Takes the same DockerNodeUpdateKind type that UpdatePresentationById uses.
   */
  @Serializable
  data class TreeOperation(
    val runtimeId: String,
    val operation: DockerNodeUpdateKind,
  ): DockerUiUpdateRequestDto

}
