/*
 * Closed set of shell kinds; being sealed, a when over it needs no else branch.
 */
package com.intellij.platform.ijent.ssh.impl.ijentOverSshJ

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
internal sealed interface DetectedSshShell {
  /** POSIX sh-compatible shell. */
  data object Posix : DetectedSshShell

  /** PowerShell. */
  data object PowerShell : DetectedSshShell
}
