package com.intellij.ssh.ui.unified

import com.intellij.remote.AuthType
import net.schmizz.sshj.SSHClient
import net.schmizz.sshj.transport.verification.PromiscuousVerifier

/**
 * Connects to the host of [data] over SSHJ and signs in with its credentials. The host key is not checked, since
 * the check only asks whether the settings reach the host.
 */
internal class ConnectionCheck(private val data: SshUiData) {
  /**
   * True when the sign-in succeeds; a failure to connect or to sign in throws.
   */
  fun run(): Boolean =
    SSHClient().use { client ->
      client.connectTimeout = TIMEOUT_MILLIS
      client.timeout = TIMEOUT_MILLIS
      client.addHostKeyVerifier(PromiscuousVerifier())
      client.connect(data.host, data.config.port)
      when (data.authType) {
        AuthType.PASSWORD -> client.authPassword(data.userName, data.password.orEmpty())
        AuthType.KEY_PAIR -> client.authPublickey(data.userName, data.passphrase?.let { client.loadKeys(data.privateKeyFile, it) }
                                                                 ?: client.loadKeys(data.privateKeyFile))
      }
      client.isAuthenticated
    }

  private companion object {
    const val TIMEOUT_MILLIS = 10_000
  }
}
