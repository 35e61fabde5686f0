/*
 * Connects the settings framework's calls to the master component. Reset loads the saved and the
 * unsaved configurations from the manager, while display name, component creation, isModified and
 * apply are passed straight through. Disposal removes the listener registration, then releases the
 * component's UI.
 */
package com.intellij.ssh.ui.unified

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ssh.config.unified.SshConfigManager
import javax.swing.JComponent

/**
 * The SSH Configurations settings page: the stored configurations in a
 * [SshConfigsMasterComponent.MainSshConfigsMasterComponent], which follows the manager while the page is open.
 */
internal class SshConfigsConfigurable(private val project: Project) : Configurable {
  private val disposable = Disposer.newDisposable("SshConfigsConfigurable")
  /**
   * The component is registered as a manager listener from construction until disposeUIResources
   * disposes the disposable.
   */
  private val component = SshConfigsMasterComponent.MainSshConfigsMasterComponent(project).also {
    SshConfigManager.getInstance(project).addListener(it, disposable)
  }

  override fun getDisplayName(): String = component.displayName

  override fun createComponent(): JComponent = component.createComponent()

  override fun isModified(): Boolean = component.isModified

  override fun apply() {
    component.apply()
  }

  override fun reset() {
    // Unsaved edits held by the manager win over the saved data, so reopening the page shows them.
    component.resetFromData(SshConfigManager.getInstance(project).getLastSavedAndCurrentData())
  }

  override fun disposeUIResources() {
    Disposer.dispose(disposable)
    component.disposeUIResources()
  }
}
