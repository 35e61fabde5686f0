package com.intellij.ssh.ui.unified

import com.intellij.openapi.Disposable

/**
 * The form of the SSHJ backend. It takes the same settings as the OpenSSH one, in a form of its own, so that each
 * backend keeps what was entered in it while the other is shown; [showOnlyAppLevel] is decided by the choice form.
 */
class LegacySshExtendedCredentialsForm private constructor(private val form: OpenSshCredentialsCompatibilityForm) : SshCredentialsForm by form {
  constructor(item: SshUiData, showOnlyAppLevel: Boolean, updateTree: Runnable?, parent: Disposable) :
    this(OpenSshCredentialsCompatibilityForm(item, updateTree, parent))

  fun resetFromItem(item: SshUiData) {
    form.resetFromItem(item)
  }
}
