/*
 * Adapts an SSH tunnel to the process facade that an ijent session uses. Stdin and stdout are
 * channels built over this facade, stderr is the tunnel's own stream, and the exit code wraps the
 * given deferred. settle lets a caller wait, at most once and for a bounded time, for a deployment
 * verdict before an I/O failure is passed on. Both destroy methods run the same callback.
 */
package com.intellij.platform.ijent.ssh.daemon

import com.intellij.platform.eel.SafeDeferred
import com.intellij.platform.eel.channels.EelReceiveChannel
import com.intellij.platform.eel.channels.EelSendChannel
import com.intellij.platform.eel.channels.PeekableEelReceiveChannel
import com.intellij.platform.ijent.IjentScope
import com.intellij.platform.ijent.spi.IjentSessionProcessMediator
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.withTimeoutOrNull

/**
 * A [IjentSessionProcessMediator.ProcessFacade] over an [SshTunnel].
 */
internal class SupervisedTunnelFacade(
  internal val tunnel: SshTunnel,
  exitCode: CompletableDeferred<Int>,
  /**
   * Completes once a verdict on the deployment, this facade is bound to, is published.
   */
  private val verdictPublished: Deferred<Unit>,
  internal val onStdinClose: () -> Unit,
  private val onDestroy: suspend () -> Unit,
) : IjentSessionProcessMediator.ProcessFacade {

  override val stdin: EelSendChannel = StdinChannel(this)
  override val stdout: PeekableEelReceiveChannel = PeekableEelReceiveChannel(StdoutChannel(this))
  /**
   * Construction fails with IllegalStateException when the tunnel was opened without stderr.
   */
  override val stderr: EelReceiveChannel = checkNotNull(tunnel.stderr) {
    "$tunnel was opened without stderr"
  }

  /**
   * Set in a finally block, so after a timeout, a cancellation or a normal await, later settle
   * calls return at once.
   */
  @Volatile private var settled = false

  override val exitCode: SafeDeferred<Int> = SafeDeferred(exitCode)

  /**
   * Waits, for a bounded time and only once, until a verdict on the deployment is published.
   */
  internal suspend fun settle() {
    if (settled) return
    try {
      val timeout = IjentScope.Key.DEAD_SESSION_RESOLVE_TIMEOUT
      // await yields Unit, so the fallback runs only when the timeout expires.
      withTimeoutOrNull(timeout) { verdictPublished.await() } ?: run {
        LOG.info("$tunnel: no verdict on the deployment within $timeout; the I/O failure passes as it is")
      }
    }
    finally {
      settled = true
    }
  }

  override val destroyIsGraceful: Boolean get() = false

  override suspend fun destroy() {
    onDestroy()
  }

  override suspend fun destroyForcibly() {
    onDestroy()
  }
}
