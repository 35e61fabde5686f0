/*
 * Builds an option that cannot be removed. init prepares the component from settings once at build
 * time. apply is handed to a simple option whose visibility check is fixed at true.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogDsl
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogOption
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogSimpleOption
import javax.swing.JComponent

@FragmentedDialogDsl
open class FragmentedDialogStaticOptionBuilder<C : JComponent, S>(
  component: C,
  settings: S,
  userActivityListener: FragmentedDialog.UserActivityListener
) : FragmentedDialogSimpleOptionBuilder<C, S>(component, settings, userActivityListener) {
  /**
   * The default does nothing, so the option writes nothing into settings unless replaced.
   */
  var apply: (c: C, s: S) -> Unit = { _: C, _: S -> }

  var init: (c: C, s: S) -> Unit = { _: C, _: S -> }

  override fun build(): FragmentedDialogOption<C, S> {
    // Runs before construction so the component is prepared when the option wraps it; apply is
    // stored but not invoked here.
    init.invoke(component, settings)
    return FragmentedDialogSimpleOption(
      component,
      tooltip,
      settings,
      validation,
      { true },
      apply,
      focusableComponent,
      userActivityListener
    )
  }
}
