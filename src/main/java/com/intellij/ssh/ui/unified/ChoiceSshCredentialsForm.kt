/*
 * Lets the user choose between two SSH backends, SSHJ and SSH_OVER_EEL, with one subform per
 * backend (legacy and openSsh). Both subforms live in a lazily built holder that also carries the
 * backend toggle and the project-level flag. reset sets the toggle from the backend saved on the
 * item. apply then commits only the subform for the chosen backend and records that backend's name
 * on the item. onBackendChanged moves the entered values from one subform to the other when the
 * toggle flips.
 */
package com.intellij.ssh.ui.unified

import com.intellij.openapi.Disposable
import com.intellij.remote.MutableRemoteCredentials
import com.intellij.remote.SshConnectionConfigPatch
import com.intellij.ssh.SshBackendLibrary
import com.intellij.ssh.SshBackendLibrary.SSHJ
import com.intellij.ssh.SshBackendLibrary.SSH_OVER_EEL

import javax.swing.JComponent

class ChoiceSshCredentialsForm(
  internal val item: SshUiData,
  internal val showOnlyAppLevel: Boolean,
  internal val updateTree: Runnable?,
  internal val parent: Disposable,
) : SshCredentialsForm {
  /**
   * Built on first use of the panel or any other member, and given this form so it can call back
   * into it.
   */
  private val holder by lazy { ChoiceSshCredentialsFormHolder(this) }

  override fun getPanel(): JComponent {
    return holder.panel
  }

  override fun reset() {
    holder.isOpenSsh.set(savedBackend(item) == SSH_OVER_EEL)
    holder.projectLevel.set(item.config.isProjectLevel)
    holder.openSsh.reset()
    holder.legacy.reset()
  }

  override fun apply() {
    applyTo(item)
  }

  override fun applyTo(item: SshUiData) {
    val selectedBackend = selectedBackend()
    // Only the subform for the selected backend is applied, so edits left in the other subform are
    // not committed here.
    if (selectedBackend == SSHJ) {
      holder.legacy.applyTo(item)
    }
    else {
      holder.openSsh.applyTo(item)
    }
    item.config.isProjectLevel = holder.projectLevel.get()
    // A patch is created only when absent, so an existing patch is kept and just its backend field
    // is overwritten.
    if (item.connectionConfigPatch == null) {
      item.connectionConfigPatch = SshConnectionConfigPatch()
    }
    item.connectionConfigPatch?.sshBackendLibrary = selectedBackend.name
  }


  override fun isModified(): Boolean {
    val selectedBackend = selectedBackend()
    // A backend or level change counts as a modification even when the active subform itself
    // reports none.
    if (savedBackend(item) != selectedBackend || item.config.isProjectLevel != holder.projectLevel.get()) {
      return true
    }
    if (selectedBackend == SSH_OVER_EEL) {
      return holder.openSsh.isModified
    }
    else {
      return holder.legacy.isModified
    }
  }

  override fun getPreferredFocusedComponent(): JComponent {
    return when (selectedBackend()) {
      SSHJ -> holder.legacy.preferredFocusedComponent
      SSH_OVER_EEL -> holder.openSsh.preferredFocusedComponent
    }
  }

  // Falls back to SSHJ when no backend is stored or the stored name is unknown.
  internal fun savedBackend(item: MutableRemoteCredentials): SshBackendLibrary {
    return item.connectionConfigPatch?.let { SshBackendLibrary.getByName(it.sshBackendLibrary) } ?: SSHJ
  }

  private fun selectedBackend(): SshBackendLibrary {
    return backendOf(holder.isOpenSsh.get())
  }

  internal fun backendOf(isOpenSsh: Boolean): SshBackendLibrary {
    return if (isOpenSsh) SSH_OVER_EEL else SSHJ
  }

  internal fun onBackendChanged(backend: SshBackendLibrary) {
    // A clone is used so the stored item stays untouched. The subform being left writes its values
    // into the copy, and the newly chosen one reads them back. For example, switching to SSHJ runs
    // openSsh.applyTo(copy) and then legacy.resetFromItem(copy).
    val itemCopy = item.clone()
    when (backend) {
      SSHJ -> {
        holder.openSsh.applyTo(itemCopy)
        holder.legacy.resetFromItem(itemCopy)
      }
      SSH_OVER_EEL -> {
        holder.legacy.applyTo(itemCopy)
        holder.openSsh.resetFromItem(itemCopy)
      }
    }
  }
}
