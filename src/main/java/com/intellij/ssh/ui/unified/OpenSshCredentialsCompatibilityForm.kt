/*
 * Edits OpenSSH-style credentials in one panel: host, port, user name, key path, auth type, and
 * the password and passphrase groups. resetFromItem copies an item into the holder's fields, and
 * applyTo copies them back. isModified compares each field with the item, treating null and empty
 * text as equal. testConnection builds a separate item from the current field values, forces the
 * SSH_OVER_EEL backend on it and validates it quickly. It then runs a ConnectionCheck under modal
 * progress and reports the outcome in a dialog.
 */
package com.intellij.ssh.ui.unified

import com.intellij.diagnostic.rethrowControlFlowException
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.text.StringUtil
import com.intellij.platform.ide.progress.ModalTaskOwner
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.remote.AuthType
import com.intellij.remote.SshConnectionConfigPatch
import com.intellij.ssh.SshBackendLibrary
import com.intellij.ssh.SshBundle
import com.intellij.ssh.SshConnectionUtil
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshCredentialsVerifier

import java.util.concurrent.TimeoutException

import javax.swing.JComponent

class OpenSshCredentialsCompatibilityForm(
  internal val item: SshUiData,
  internal val updateTree: Runnable?,
  internal val parent: Disposable,
) : SshCredentialsForm {
  private val holder by lazy { OpenSshCredentialsCompatibilityFormHolder(this) }

  // Builds a throwaway copy of the form state that is forced onto the SSH_OVER_EEL backend.
  private fun constructConnectionData(): SshUiData {
    // A fresh item is used so a test connection never writes the unsaved form values into the
    // edited item.
    val data = SshUiData.create(SshConfig(true), false)
    applyTo(data)
    // This is set after applyTo and replaces the whole patch, so the test always targets
    // SSH_OVER_EEL.
    data.connectionConfigPatch = SshConnectionConfigPatch().also {
      it.sshBackendLibrary = SshBackendLibrary.SSH_OVER_EEL.name
    }
    return data
  }

  internal fun testConnection() {
    val data = constructConnectionData()
    val validationError = SshCredentialsVerifier.validate(
      SshCredentialsVerifier.ValidationMode.WITHOUT_SLOW_KEY_CHECKS,
      data,
      0,
      SshBackendLibrary.SSH_OVER_EEL
    )
    // An invalid setting stops the test before any connection attempt. The message is
    // decapitalized to fit inside the dialog sentence.
    if (validationError != null) {
      Messages.showErrorDialog(holder.panel, SshBundle.message("ssh.editor.invalid.setting.0",
                                                               StringUtil.decapitalize(validationError.errorMessage())),
                               SshBundle.message("ssh.editor.message.title.unable.to.connect"))
      return
    }

    val title = SshBundle.message("ssh.editor.title.connection.to.0", data.config.presentableFullName)
    val error = try {
      // Blocks the UI behind a modal progress owned by the panel. A false result from the check
      // maps to the generic cannot-connect message.
      val connected = runWithModalProgressBlocking(ModalTaskOwner.component(holder.panel), title) {
        ConnectionCheck(data).run()
      }
      if (connected) {
        null
      }
      else {
        SshBundle.message("ssh.editor.can.t.connect.to.remote.host")
      }
    }
    catch (t: TimeoutException) {
      SshBundle.message("ssh.editor.can.t.connect.to.remote.host.0",
                        SshBundle.message("ssh.verifier.message.connection.timeout"))
    }
    catch (t: Exception) {
      // Control-flow exceptions such as cancellation propagate instead of being shown as a failed
      // check. Any other failure is logged and its message is shown.
      rethrowControlFlowException(t)
      thisLogger().warn("The SSH connection check failed", t)
      SshBundle.message("ssh.editor.can.t.connect.to.remote.host.0", SshConnectionUtil.getMessage(t, false))
    }
    if (error == null) {
      Messages.showInfoMessage(holder.panel, SshBundle.message("ssh.editor.successfully.connected"), title)
    }
    else {
      Messages.showErrorDialog(holder.panel, error, title)
    }
  }

  override fun getPanel(): JComponent {
    return holder.panel
  }

  override fun reset() {
    resetFromItem(item)
  }

  fun resetFromItem(item: SshUiData) {
    holder.host.set(item.host)
    // The port is kept as text, which is why it is compared with equalsNullized.
    holder.port.set(item.literalPort)
    holder.userName.set(item.userName)
    holder.keyPath.set(item.privateKeyFile)
    holder.authType.set(item.authType)
    holder.passwordGroup.reset(item)
    holder.passphraseGroup.reset(item)
  }

  override fun apply() {
    applyTo(item)
  }

  override fun applyTo(item: SshUiData) {
    item.host = holder.host.get()
    item.literalPort = holder.port.get()
    item.userName = holder.userName.get()
    item.privateKeyFile = holder.keyPath.get()
    val selected: AuthType = holder.authType.get()
    item.authType = selected
    // Both groups receive the same selected auth type that was just stored on the item.
    holder.passwordGroup.applyTo(item, selected)
    holder.passphraseGroup.applyTo(item, selected)
  }

  override fun isModified(): Boolean {
    val selected: AuthType = holder.authType.get()
    // Because text fields are compared nullized, a null host on the item and an empty host field
    // count as unchanged.
    return !equalsNullized(item.host, holder.host.get())
           || !equalsNullized(item.literalPort, holder.port.get())
           || !equalsNullized(item.userName, holder.userName.get())
           || !equalsNullized(item.privateKeyFile, holder.keyPath.get())
           || item.authType != selected
           || holder.passwordGroup.isModified(item, selected)
           || holder.passphraseGroup.isModified(item, selected)
  }

  override fun getPreferredFocusedComponent(): JComponent {
    // Falls back to the panel itself when it names no preferred component.
    return holder.panel.preferredFocusedComponent ?: holder.panel
  }
}

// Treats null and empty strings as equal.
internal fun equalsNullized(first: String?, second: String?): Boolean {
  return StringUtil.nullize(first) == StringUtil.nullize(second)
}
