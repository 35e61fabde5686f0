package com.intellij.docker.ui.fragmentedDialog

import com.intellij.execution.ui.TagButton
import com.intellij.openapi.Disposable
import javax.swing.JComponent

/**
 * Represents a generic UI option for something like a docker container, volume or network.
 *
 * All of the ways to contribute new option's views are covered by functions inside the [FragmentedDialogBuilder]
 *
 * See [FragmentedDialogBooleanOption] and [FragmentedDialogRemovableOption] for the corresponding implementation of the notorious option types
 *
 * @param C type of the UI component which is used for the option's representation
 * @param S the type of a settings which should fill the option's value
 * @property component Any UI component of the option
 * @param computeFocusableComponent Callback which allows to get the component which should receive focus
 * when we are processing/navigating to this option. (And in what way do we want to do it).
 */
abstract class FragmentedDialogOption<C : JComponent, S>(
  val component: C,
  tooltip: String?,
  protected val settings: S,
  private val computeFocusableComponent: C.() -> JComponent,
) : Disposable {
  /**
   * TagButton takes its tooltip through its own property, so it is handled apart from the generic
   * Swing tooltip text.
   */
  init {
    if (tooltip != null) {
      when (component) {
        is TagButton -> component.toolTip = tooltip
        else -> component.toolTipText = tooltip
      }
    }
  }

  /**
   * Computed again on each read, so a different inner component may be returned as the option's UI
   * changes.
   */
  val focusableComponent: JComponent
    get() = component.computeFocusableComponent()

  abstract fun isValid(): Boolean
  abstract fun isTag(): Boolean

  /**
   * Apply the diff between the value and settings to the settings
   */
  abstract fun performApply(settings: S? = null)

  /**
   * Refresh visibility of the option if it needs to be updated
   */
  internal abstract fun refreshVisibility()
  /**
   * Dispose calls uninstallWatcher, so it must tolerate being called when no watcher is installed.
   */
  internal abstract fun uninstallWatcher()
  internal abstract fun installWatcher()

  /**
   * Subclasses that override this must still remove their watchers, as the group does through its
   * children.
   */
  override fun dispose() {
    uninstallWatcher()
  }
}
