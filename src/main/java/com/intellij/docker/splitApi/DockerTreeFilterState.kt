/*
 * Serializable record of three flags choosing which Docker tree nodes stay hidden.
 */
package com.intellij.docker.splitApi

import kotlinx.serialization.Serializable

@Serializable
data class DockerTreeFilterState(
  val stoppedContainersHidden: Boolean,
  val devcontainersNodeHidden: Boolean,
  val untaggedImagesHidden: Boolean,
)
