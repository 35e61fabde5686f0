/*
 * Declares four fixed constants, ordered by their declaration and compared by identity.
 */
package com.intellij.internal.statistic.eventLog

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
enum class FileDeletionCause {
  AGE,

  SIZE_CAP,

  DISK_FULL,

  SEND_REJECTED,
}
