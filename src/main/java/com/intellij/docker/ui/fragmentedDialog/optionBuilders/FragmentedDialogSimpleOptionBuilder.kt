/*
 * Shared base for option builders that holds the component, settings and activity listener. It
 * adds tooltip, validation and focus-target properties that subclasses copy into the option they
 * build.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogDsl
import com.intellij.execution.ui.TagButton
import com.intellij.openapi.ui.ValidationInfo
import javax.swing.JComponent
import org.jetbrains.annotations.Nls

@FragmentedDialogDsl
abstract class FragmentedDialogSimpleOptionBuilder<C : JComponent, S>(
  protected val component: C,
  protected val settings: S,
  internal val userActivityListener: FragmentedDialog.UserActivityListener
) : FragmentedDialogOptionBuilder<C, S>() {

  @Nls
  var tooltip: String? = null

  var validation: (c: C, s: S) -> ValidationInfo? = DefaultValidation

  /**
   * For a tag button, the focus target is whatever its validator tag provider returns. A labeled
   * component is unwrapped to its inner component, and anything else focuses itself.
   */
  var focusableComponent: (C) -> JComponent = {
    when (it) {
      is TagButton -> TagButton.COMPONENT_VALIDATOR_TAG_PROVIDER.apply(it)
      is FragmentedDialogCommandlineBuilder.ComponentWithLabel -> it.component
      else -> it
    }
  }
}
