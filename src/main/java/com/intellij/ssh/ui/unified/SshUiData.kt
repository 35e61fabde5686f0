package com.intellij.ssh.ui.unified

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.remote.AuthType
import com.intellij.remote.MutableRemoteCredentials
import com.intellij.remote.SshConnectionConfigPatch
import com.intellij.ssh.config.unified.SshConfig
import java.util.UUID

/**
 * One SSH configuration as the settings screen edits it: the stored [config] and its secrets, which are kept in the
 * password safe under the configuration's id.
 */
class SshUiData private constructor(val config: SshConfig) : MutableRemoteCredentials, Cloneable {
  override var host: String by config::host
  override var userName: String by config::username
  override var authType: AuthType by config::authType
  override var privateKeyFile: String by config::keyPath
  override var connectionConfigPatch: SshConnectionConfigPatch? by config::connectionConfigPatch
  override var password: String? = null
  override var isStorePassword: Boolean = false
  override var passphrase: String? = null
  override var isStorePassphrase: Boolean = false

  /**
   * The port as text; text that is no number stores port 0.
   */
  override var literalPort: String
    get() = config.port.toString()
    set(value) {
      config.port = value.trim().toIntOrNull() ?: 0
    }

  /**
   * The config's presentable full name, by which the screen tells configurations apart.
   */
  val name: String
    get() = config.presentableFullName

  public override fun clone(): SshUiData =
    SshUiData(config.copy(connectionConfigPatch = config.connectionConfigPatch?.copy())).also {
      it.password = password
      it.isStorePassword = isStorePassword
      it.passphrase = passphrase
      it.isStorePassphrase = isStorePassphrase
    }

  /**
   * A clone under a new id.
   */
  fun copy(): SshUiData = clone().also { it.config.id = UUID.randomUUID().toString() }

  /**
   * Puts the secrets into the password safe under the configuration's id.
   */
  fun saveCredentials() {
    PasswordSafe.getInstance().setPassword(attributes(PASSWORD), password)
    PasswordSafe.getInstance().setPassword(attributes(PASSPHRASE), passphrase)
  }

  private fun attributes(secret: String) = CredentialAttributes("SSH $secret ${config.id}")

  override fun equals(other: Any?): Boolean =
    other is SshUiData && config == other.config && password == other.password && isStorePassword == other.isStorePassword &&
    passphrase == other.passphrase && isStorePassphrase == other.isStorePassphrase

  override fun hashCode(): Int = config.hashCode()

  companion object {
    private const val PASSWORD = "password"
    private const val PASSPHRASE = "passphrase"

    /**
     * Wraps [config], with its secrets read from the password safe when [loadCredentials] is set.
     */
    @JvmStatic
    fun create(config: SshConfig, loadCredentials: Boolean): SshUiData =
      SshUiData(config).also {
        if (loadCredentials) {
          it.password = PasswordSafe.getInstance().getPassword(it.attributes(PASSWORD))
          it.passphrase = PasswordSafe.getInstance().getPassword(it.attributes(PASSPHRASE))
        }
      }
  }
}
