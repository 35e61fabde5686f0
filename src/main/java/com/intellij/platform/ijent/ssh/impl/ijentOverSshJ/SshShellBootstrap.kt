/*
 * Immutable pair of a marker string and a command string, compared by value.
 */
package com.intellij.platform.ijent.ssh.impl.ijentOverSshJ

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
internal data class SshShellBootstrap(val marker: String, val command: String)
