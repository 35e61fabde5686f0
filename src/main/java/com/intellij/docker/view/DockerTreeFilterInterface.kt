/*
 * Getter and setter pairs for three tree filters: stopped containers, the devcontainers node and
 * untagged images.
 */
package com.intellij.docker.view

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
interface DockerTreeFilterInterface {
  fun areStoppedContainersHidden(): Boolean
  fun setStoppedContainersHidden(value: Boolean)
  fun areDevcontainersNodeHidden(): Boolean
  fun setDevcontainersNodeHidden(value: Boolean)
  fun areUntaggedImagesHidden(): Boolean
  fun setUntaggedImagesHidden(value: Boolean)
}
