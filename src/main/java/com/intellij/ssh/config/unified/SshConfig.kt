package com.intellij.ssh.config.unified

import com.intellij.remote.AuthType
import com.intellij.remote.SshConnectionConfigPatch
import java.util.UUID
import kotlinx.serialization.Serializable
import org.jetbrains.annotations.Nls

/**
 * One stored SSH configuration: where it connects, as whom and how, under an optional custom name. Its secrets are
 * not part of it (see [com.intellij.ssh.ui.unified.SshUiData]).
 */
@Serializable
data class SshConfig(
  var id: String? = null,
  var customName: String? = null,
  var host: String = "",
  var port: Int = 22,
  var username: String = "",
  var authType: AuthType = AuthType.PASSWORD,
  var keyPath: String = "",
  var isOpenSshConfigUsageForced: Boolean = false,
  var isProjectLevel: Boolean = false,
  var connectionConfigPatch: SshConnectionConfigPatch? = null,
) {
  /**
   * A configuration with a new random id when [generateId] is set.
   */
  constructor(generateId: Boolean) : this(id = if (generateId) UUID.randomUUID().toString() else null)

  private val address: String
    get() = "$username@$host:$port"

  /**
   * The name that tells configurations apart: the custom name, else `user@host:port`.
   */
  val presentableFullName: @Nls String
    get() = customName ?: address

  val presentableShortName: @Nls String
    get() = presentableFullName

  /**
   * The address shown beside a custom name, which hides it.
   */
  val presentableAddition: @Nls String?
    get() = if (customName != null) address else null
}
