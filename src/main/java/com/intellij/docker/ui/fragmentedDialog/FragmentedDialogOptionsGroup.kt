/*
 * Treats a panel and a list of child options as a single option that is never a tag. Validity,
 * watcher install and uninstall, visibility refresh, apply and disposal are all passed on to every
 * child.
 */
package com.intellij.docker.ui.fragmentedDialog

import javax.swing.JComponent
import javax.swing.JPanel

open class FragmentedDialogOptionsGroup<S>(
  component: JPanel,
  val popupInfo: OptionsGroupPopupInfo? = null,
  settings: S,
  val options: List<FragmentedDialogOption<*, S>>,
  computeFocusableComponent: JPanel.() -> JComponent,
) : FragmentedDialogOption<JPanel, S>(
  component = component,
  tooltip = null,
  settings = settings,
  computeFocusableComponent = computeFocusableComponent,
) {

  override fun isTag() = false

  /**
   * A group with no children counts as valid.
   */
  override fun isValid(): Boolean = options.all { it.isValid() }

  override fun installWatcher() {
    options.forEach { it.installWatcher() }
  }

  override fun uninstallWatcher() {
    options.forEach { it.uninstallWatcher() }
  }

  override fun refreshVisibility() {
    options.forEach { it.refreshVisibility() }
  }

  override fun performApply(settings: S?) {
    // A null argument falls back to the group's own settings, so every child applies to the same
    // target.
    options.forEach { it.performApply(settings ?: this.settings) }
  }

  override fun dispose() {
    // Replaces the base dispose, so the group disposes each child instead of calling
    // uninstallWatcher itself.
    options.forEach(FragmentedDialogOption<*, S>::dispose)
  }

  data class OptionsGroupPopupInfo(val name: String, val hint: String?, val popupDescription: String?)
}
