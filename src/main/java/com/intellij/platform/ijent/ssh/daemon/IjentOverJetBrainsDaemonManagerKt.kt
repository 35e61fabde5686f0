/*
 * Shared logger and SSH timeouts for the daemon-based IJent manager.
 */
package com.intellij.platform.ijent.ssh.daemon

import com.intellij.openapi.diagnostic.logger
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

internal val LOG = logger<IjentOverJetBrainsDaemonManager>()

/**
 * Milliseconds from a system property; missing or non-numeric values give 30 seconds.
 */
internal val SSH_SHELL_INITIALIZATION_TIMEOUT = (System.getProperty("ijent.shell.initialization.timeout")?.toLongOrNull() ?: 30_000).milliseconds

internal val DEFAULT_SSH_CONNECT_TIMEOUT = 10.seconds
