/*
 * Enumerates two node update kinds, SELECT and EXPAND.
 */
package com.intellij.docker.splitApi

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
enum class DockerNodeUpdateKind {
  SELECT,
  EXPAND,
}
