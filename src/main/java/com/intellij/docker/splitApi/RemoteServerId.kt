/*
 * Splits a UUID into two serializable Long halves and rebuilds it, so a server identity
 * round-trips unchanged.
 */
package com.intellij.docker.splitApi

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus
import java.util.UUID

@Serializable
@ApiStatus.Internal
data class RemoteServerId(
  val leastSignificantBits: Long,
  val mostSignificantBits: Long) {
  companion object {
    fun fromUuid(value: UUID): RemoteServerId {
      return RemoteServerId(value.leastSignificantBits, value.mostSignificantBits)
    }

    fun toUuid(value: RemoteServerId): UUID {
      // UUID's constructor wants the most significant half first, opposite to the field order.
      return UUID(value.mostSignificantBits, value.leastSignificantBits)
    }
  }
}
