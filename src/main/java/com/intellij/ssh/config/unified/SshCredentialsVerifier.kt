package com.intellij.ssh.config.unified

import com.intellij.remote.AuthType
import com.intellij.remote.MutableRemoteCredentials
import com.intellij.ssh.SshBackendLibrary
import com.intellij.ssh.SshBundle.message
import java.io.File
import org.jetbrains.annotations.Nls

/**
 * Checks SSH settings before a connection is tried.
 */
object SshCredentialsVerifier {
  enum class ValidationMode {
    /** Checks what the settings say, without reading the key file. */
    WITHOUT_SLOW_KEY_CHECKS,
    /** Also checks that the key file can be read. */
    WITH_SLOW_KEY_CHECKS,
  }

  class ValidationError(@Nls private val message: String) {
    @Nls
    fun errorMessage(): String = message
  }

  /**
   * The first setting of [credentials] that no connection through [backend] could use, or null when all are valid;
   * [timeoutSeconds] is the connection timeout, 0 for none.
   */
  @JvmStatic
  fun validate(mode: ValidationMode, credentials: MutableRemoteCredentials, timeoutSeconds: Int, backend: SshBackendLibrary): ValidationError? {
    val error = when {
      credentials.host.isBlank() -> message("ssh.verifier.message.host.is.empty")
      credentials.literalPort.toIntOrNull() !in 1..65535 -> message("ssh.verifier.message.port.is.invalid", credentials.literalPort)
      credentials.userName.isBlank() -> message("ssh.verifier.message.user.name.is.empty")
      credentials.authType == AuthType.KEY_PAIR && credentials.privateKeyFile.isBlank() -> message("ssh.verifier.message.key.file.is.empty")
      mode == ValidationMode.WITH_SLOW_KEY_CHECKS && credentials.authType == AuthType.KEY_PAIR && !File(credentials.privateKeyFile).canRead() ->
        message("ssh.verifier.message.key.file.cannot.be.read", credentials.privateKeyFile)
      timeoutSeconds < 0 -> message("ssh.verifier.message.timeout.is.negative")
      else -> null
    }
    return error?.let(::ValidationError)
  }
}
