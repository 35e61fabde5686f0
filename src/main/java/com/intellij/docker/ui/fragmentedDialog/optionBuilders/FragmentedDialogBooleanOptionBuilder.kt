/*
 * Builds a removable option whose on/off state is the component's visibility. The getter seeds
 * that visibility from settings at build time. The built option reports component.isVisible as its
 * state and writes a boolean back through setter.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogDsl
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogRemovableOption
import javax.swing.JComponent
import org.jetbrains.annotations.Nls

@FragmentedDialogDsl
open class FragmentedDialogBooleanOptionBuilder<C : JComponent, S>(
  @Nls name: String,
  component: C,
  settings: S,
  userActivityListener: FragmentedDialog.UserActivityListener,
  onToggle: (FragmentedDialogRemovableOption<C, S>, Boolean) -> Unit = { o, v -> o.component.isVisible = v }
) : FragmentedAbstractDialogRemovableOptionBuilder<C, S>(name, component, settings, userActivityListener, onToggle) {
  // The default reports off, so an option built without a getter starts hidden.
  var getter: (settings: S) -> Boolean = { false }

  // The default ignores writes, so toggling changes only the component's visibility.
  var setter: (settings: S, value: Boolean) -> Unit = { _, _ -> }

  override fun build(): FragmentedDialogRemovableOption<C, S> {
    // Seeded before construction because the option's visibility check below reads
    // component.isVisible live and never calls the getter again.
    component.isVisible = getter.invoke(settings)
    // The apply callback stores true whenever it receives a non-null component, and false when
    // given null.
    return FragmentedDialogRemovableOption(
      component,
      tooltip,
      settings,
      { c, s ->
        setter.invoke(s, c != null)
      },
      name,
      popupHint,
      popupDescription,
      validation,
      { component.isVisible },
      canBeSelected,
      focusableComponent,
      userActivityListener,
      onToggle
    )
  }
}
