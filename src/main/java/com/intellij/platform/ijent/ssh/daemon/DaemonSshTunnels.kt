/*
 * Drives SSH tunnels through the daemon's SSH API. connect returns a connection handle. open uses
 * that handle to start a shell with a dynamic SOCKS proxy and wraps its stdin/stdout sockets, and
 * optionally stderr, in an SshTunnel. setKeepAlive, closeInput and retire then act on the tunnel's
 * handle and process id. Every follow-up request goes through bounded, so those steps never throw
 * and always end within the cleanup timeout.
 */
package com.intellij.platform.ijent.ssh.daemon

import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.eel.EelOsFamily
import com.intellij.platform.eel.EelUnavailableException
import com.intellij.platform.ijent.ssh.UserHostPort
import com.intellij.platform.ijent.tcp.TcpDeployInfo
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.CloseInputRequest
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.ConnectError
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.ConnectRequest
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.ConnectResponse
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.ConnectSuccess
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.ConnectionInfo
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.ExecuteCommandError
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.ExecuteCommandRequest
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.ExecuteCommandResponse
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.ExecuteCommandSuccess
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.OpenSshConfig
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.SetCommandKeepAliveRequest
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.TerminateCommandRequest
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Holds the settings for one target. marksTunnelsKeepAlive decides whether keep-alive requests are
 * sent at all.
 */
internal class DaemonSshTunnels private constructor(
  private val backend: DaemonSshTransportBackend,
  private val uhp: UserHostPort,
  private val osFamily: EelOsFamily,
  private val privateKeyPaths: List<String>,
  private val connectTimeout: Duration,
  private val marksTunnelsKeepAlive: Boolean,
) {
  suspend fun connect(): String {
    val response = backend.sshApi.connect(ConnectRequest {
      connectionInfo = ConnectionInfo {
        host = uhp.host
        // A port outside 1..65535, such as 0 or 70000, is sent as null instead of being passed
        // through.
        port = uhp.port?.takeIf { it in 1..65535 }
        userName = uhp.user
        shouldUseSystemSshAgent = true
        shouldAskForPassword = true
        environment = emptyMap()
        privateKeyPaths = this@DaemonSshTunnels.privateKeyPaths
        connectionTimeoutMillis = connectTimeout.inWholeMilliseconds
      }
      openSshConfig = OpenSshConfig {
        // With the OpenSSH option StrictHostKeyChecking=ask, unknown host keys prompt rather than
        // being silently accepted or rejected.
        configEntries = mapOf("StrictHostKeyChecking" to "ask")
      }
    }.also { LOG.info("IJent SSH: stage=connect-requested, target=$uhp") })
      .also { LOG.info("IJent SSH: stage=connect-returned, target=$uhp, response=${it.javaClass.simpleName}") }
    // Both an error and an unrecognised response end in refused, so callers get either a usable
    // handle or a CommunicationFailure.
    return when (response) {
      is ConnectSuccess -> response.connectionHandle
      is ConnectError -> refused("connect to", response.error)
      ConnectResponse.Unknown -> refused("connect to", response)
    }
  }

  suspend fun open(handle: String, withStderr: Boolean): SshTunnel {
    // The shell reads its script from stdin.
    val command = when (osFamily) {
      EelOsFamily.Posix -> listOf("/bin/sh")
      EelOsFamily.Windows -> listOf("powershell.exe", "-NoLogo", "-NoProfile", "-NonInteractive", "-Command", "-")
    }
    val response = backend.sshApi.executeCommand(ExecuteCommandRequest {
      connectionHandle = handle
      this.command = command
      redirectStderrToStdout = false
      // Requesting the dynamic proxy is what makes dynamicProxyPort available. Without it, the
      // requireNotNull below fails.
      allocateDynamicProxy = true
      allocatePty = false
    }.also { LOG.info("IJent SSH: stage=execute-command-requested, target=$uhp") })
      .also {
        val success = it as? ExecuteCommandSuccess
        LOG.info("IJent SSH: stage=execute-command-returned, target=$uhp, response=${it.javaClass.simpleName}, processId=${success?.processId}")
      }
    val started = when (response) {
      is ExecuteCommandSuccess -> response
      is ExecuteCommandError -> refused("run $command on", response.error)
      ExecuteCommandResponse.Unknown -> refused("run $command on", response)
    }
    // Once the remote command has started, any failure is caught so the command is retired before
    // the exception propagates. Such failures include a missing proxy port, a socket that cannot
    // be opened, or cancellation.
    try {
      // The daemon exposes the SOCKS5 proxy on loopback only. A null port throws
      // IllegalArgumentException, which the catch below handles.
      val socksProxyPort = TcpDeployInfo.FixedPort("127.0.0.1", requireNotNull(started.dynamicProxyPort) {
        "The JetBrains daemon opened no SOCKS5 proxy to $uhp"
      })
      if (LOG.isTraceEnabled) LOG.trace("IJent SSH: stage=stderr-setup-started, target=$uhp, enabled=$withStderr")
      // Stderr is opened before stdin/stdout. When withStderr is false, no stderr socket is
      // touched.
      val stderr = if (withStderr) backend.openStderr(started.stderrSocketPath) else null
      if (LOG.isTraceEnabled) LOG.trace("IJent SSH: stage=io-await-started, target=$uhp")
      val (stdin, stdout) = backend.openIo(started.stdinStdoutSocketPath)
      if (LOG.isTraceEnabled) LOG.trace("IJent SSH: stage=io-await-returned, target=$uhp")
      return SshTunnel(uhp, osFamily, handle, started.processId, socksProxyPort, stdin, stdout, stderr)
    }
    catch (e: Throwable) {
      retire(handle, started.processId)
      throw e
    }
  }

  suspend fun setKeepAlive(tunnel: SshTunnel, keepAlive: Boolean) {
    setKeepAlive(tunnel.connectionHandle, tunnel.processId, keepAlive)
  }

  suspend fun retire(tunnel: SshTunnel) {
    // A failure while closing stdin is swallowed so the remote command is still terminated.
    runCatching {
      tunnel.stdin.close(null)
    }
    retire(tunnel.connectionHandle, tunnel.processId)
  }

  private suspend fun retire(handle: String, processId: String) {
    // Keep-alive is cleared before the termination request. Each step is bounded separately, so a
    // failure or timeout in one does not skip the other.
    setKeepAlive(handle, processId, false)
    bounded("terminate the tunnel $processId") {
      val response = backend.sshApi.terminateCommand(TerminateCommandRequest {
        connectionHandle = handle
        this.processId = processId
      })
      if (LOG.isDebugEnabled) LOG.debug("Retired the tunnel $processId of $uhp, terminated=${response.success}")
    }
  }

  private suspend fun setKeepAlive(handle: String, processId: String, keepAlive: Boolean) {
    // When keep-alive marking is disabled, this returns without contacting the daemon.
    if (!marksTunnelsKeepAlive) return
    bounded("mark the command $processId as keepAlive=$keepAlive") {
      val response = backend.sshApi.setCommandKeepAlive(SetCommandKeepAliveRequest {
        connectionHandle = handle
        this.processId = processId
        this.keepAlive = keepAlive
      })
      // An unknown process id is logged at info level, not thrown, because this runs during
      // cleanup.
      if (!response.success) {
        LOG.info("The JetBrains daemon knows no command $processId to mark keepAlive=$keepAlive")
      }
    }
  }

  suspend fun closeInput(tunnel: SshTunnel) {
    bounded("close the input of ${tunnel.processId}") {
      backend.sshApi.closeInput(CloseInputRequest {
        connectionHandle = tunnel.connectionHandle
        processId = tunnel.processId
      })
    }
  }

  /**
   * Runs block under NonCancellable, so cleanup still happens in a cancelled coroutine. Each call
   * is limited to CLEANUP_TIMEOUT.
   */
  private suspend fun bounded(what: String, block: suspend () -> Unit) {
    withContext(NonCancellable) {
      val finished = withTimeoutOrNull(CLEANUP_TIMEOUT) {
        // runCatching yields a non-null Result on both success and failure. finished is therefore
        // null only when the timeout expired, so an exception never also produces the timeout
        // warning.
        runCatching { block() }.onFailure { e ->
          LOG.warn("Couldn't $what on $uhp", e)
        }
      }
      if (finished == null) {
        LOG.warn("Timed out trying to $what on $uhp after $CLEANUP_TIMEOUT")
      }
    }
  }

  /**
   * Returning Nothing lets this be used as a when branch value. The daemon's answer is embedded in
   * the message, and cause stays null.
   */
  private fun refused(what: String, answer: Any?): Nothing {
    throw EelUnavailableException.CommunicationFailure(
      message = "The JetBrains daemon refused to $what $uhp: $answer",
      cause = null
    )
  }

  private companion object {
    val LOG: Logger = Logger.getInstance(DaemonSshTunnels::class.java)
    /**
     * Applies to each bounded call separately: retire can wait up to 10 seconds for keep-alive
     * plus 10 seconds for termination.
     */
    val CLEANUP_TIMEOUT: Duration = 10.seconds
  }
}
