/*
 * Builds a removable option from three settings callbacks. init prepares the component once at
 * build time, apply writes the component back into settings, and visible decides from settings
 * whether the option is shown.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogDsl
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogRemovableOption
import javax.swing.JComponent
import org.jetbrains.annotations.Nls

@FragmentedDialogDsl
open class FragmentedDialogRemovableOptionBuilder<C : JComponent, S>(
  @Nls name: String,
  component: C,
  settings: S,
  userActivityListener: FragmentedDialog.UserActivityListener,
  onToggle: (FragmentedDialogRemovableOption<C, S>, Boolean) -> Unit = { o, v -> o.component.isVisible = v }
) : FragmentedAbstractDialogRemovableOptionBuilder<C, S>(name, component, settings, userActivityListener, onToggle) {
  // The default does nothing, so settings stay untouched unless replaced.
  var apply: (c: C, s: S) -> Unit = { _: C, _: S -> }

  // The default returns false for any settings.
  var visible: (settings: S) -> Boolean = { false }

  var init: (c: C, s: S) -> Unit = { _: C, _: S -> }

  override fun build(): FragmentedDialogRemovableOption<C, S> {
    // Runs once, before the option is constructed; apply and visible are only passed through, not
    // called here.
    init.invoke(component, settings)
    return FragmentedDialogRemovableOption(
      component,
      tooltip,
      settings,
      apply,
      name,
      popupHint,
      popupDescription,
      validation,
      visible,
      canBeSelected,
      focusableComponent,
      userActivityListener,
      onToggle
    )
  }
}
