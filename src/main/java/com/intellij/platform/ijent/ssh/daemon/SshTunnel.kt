/*
 * Drives a remote shell through its stdio and gets answers back from it. Each `ask` sends a
 * command that will print a fresh random marker, then reads stdout until a line carries that
 * marker, and returns the rest of that line. Lines without the marker are read and thrown away.
 * `waitUntilReady` uses `ask` with an echo command for the OS family, and it throws if no answer
 * comes back.
 */
package com.intellij.platform.ijent.ssh.daemon

import com.intellij.openapi.diagnostic.logger
import com.intellij.platform.eel.EelOsFamily
import com.intellij.platform.eel.EelUnavailableException
import com.intellij.platform.eel.channels.EelReceiveChannel
import com.intellij.platform.eel.channels.EelSendChannel
import com.intellij.platform.eel.channels.PeekableEelReceiveChannel
import com.intellij.platform.eel.channels.readLine
import com.intellij.platform.eel.provider.utils.sendWholeText
import com.intellij.platform.ijent.ssh.UserHostPort
import com.intellij.platform.ijent.tcp.TcpDeployInfo

import java.nio.charset.StandardCharsets
import java.util.concurrent.CancellationException

import kotlin.random.Random
import kotlin.time.Duration

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * An interactive shell on [uhp], talked to through its stdio.
 * [connectionHandle] and [processId] identify the connection and the shell process, [socksProxyPort] is the port of its SOCKS proxy.
 */
internal class SshTunnel(
  private val uhp: UserHostPort,
  private val osFamily: EelOsFamily,
  val connectionHandle: String,
  val processId: String,
  /** The port of the SOCKS proxy. */
  val socksProxyPort: TcpDeployInfo.FixedPort,
  val stdin: EelSendChannel<EelUnavailableException>,
  val stdout: PeekableEelReceiveChannel<EelUnavailableException>,
  val stderr: EelReceiveChannel<EelUnavailableException>?,
) {
  /** Sends a shell command, appending `\n` if needed. */
  suspend fun write(command: String) {
    // A command that already ends in "\n" is sent as it is, so each command gets exactly one
    // trailing newline.
    stdin.sendWholeText(if (command.endsWith("\n")) command else command + "\n")
  }

  /**
   * Writes the command built by [question] from a marker made of [markerPrefix] and a fresh random suffix,
   * and waits for a line tagged with that marker.
   * Returns the text following the marker, or `null` on timeout, failure or end of output.
   */
  suspend fun ask(
    markerPrefix: String,
    timeout: Duration,
    question: (marker: String) -> String,
  ): String? {
    // The trailing colon keeps the marker apart from the answer; for example, "p" plus nonce
    // "abc…" gives "pabc…:".
    val marker = markerPrefix + randomShellNonce() + ":"
    return try {
      // The timeout covers both writing the command and waiting for the tagged line.
      withTimeout(timeout) {
        write(question(marker))
        readTagged(marker)
      }
    }
    catch (_: TimeoutCancellationException) {
      LOG.info("$this did not answer within $timeout")
      null
    }
    catch (e: CancellationException) {
      throw e
    }
    catch (e: Throwable) {
      LOG.info("Asking $this a question failed", e)
      null
    }
  }

  /**
   * Asks the shell to echo a ready marker.
   * Throws [EelUnavailableException.CommunicationFailure] if no answer arrives within [timeout].
   */
  suspend fun waitUntilReady(timeout: Duration) {
    val answer = ask(READY_MARKER, timeout) { marker ->
      when (osFamily) {
        EelOsFamily.Posix -> "echo $marker" + "ready"
        // Switches the output to UTF-8 so it matches the charset `readTagged` uses to decode.
        EelOsFamily.Windows -> "[Console]::OutputEncoding = [Text.Encoding]::UTF8; Write-Output '${marker}ready'"
      }
    }
    // A null from `ask` covers timeout, failure and end of output alike.
    if (answer == null) {
      throw EelUnavailableException.CommunicationFailure(
        "The shell $processId of $uhp never answered its handshake", null)
    }
  }

  /** Reads lines until one carries [marker] and returns what follows it, or `null` at the end of the output. */
  private suspend fun readTagged(marker: String): String? {
    val charset = StandardCharsets.UTF_8
    while (true) {
      // Removing "\r" handles CRLF line endings, and a null line means the output has ended.
      val line = stdout.readLine(charset)?.removeSuffix("\r") ?: return null
      // Lines without the marker give "", and so does a marker with nothing after it; for example,
      // "x~M:ready" yields "ready".
      val answered = line.substringAfter(marker, missingDelimiterValue = "")
      if (answered.isNotEmpty()) return answered
    }
  }

  /** Sixteen random characters from [NONCE_ALPHABET]. */
  private fun randomShellNonce(): String =
    (0 until 16).joinToString(separator = "") { NONCE_ALPHABET[Random.nextInt(NONCE_ALPHABET.length)].toString() }

  override fun toString(): String =
    "SshTunnel($uhp, handle=$connectionHandle, process=$processId, socks=${socksProxyPort.port})"

  private companion object {
    val LOG = logger<SshTunnel>()

    /** Prefix of the marker echoed in [waitUntilReady]. */
    private const val READY_MARKER = "~IJENT_SHELL_READY_"

    /** Characters of the random marker suffix. */
    private const val NONCE_ALPHABET = "abcdefghijklmnopqrstuvwxyz0123456789"
  }
}
