/*
 * Base for dialog options backed by a single component. It forwards user activity from the
 * component to the dialog's listener and shows or hides the component through the visible
 * predicate. After an apply it validates off the UI thread, stores the outcome for isValid, and
 * shows the message through a ComponentValidator on the UI thread. Subclasses supply only
 * doPerformApply.
 */
package com.intellij.docker.ui.fragmentedDialog

import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogCommandlineBuilder
import com.intellij.docker.utils.onPooledThread
import com.intellij.execution.ui.TagButton
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.UserActivityWatcher
import com.intellij.util.ui.UIUtil
import org.jetbrains.annotations.Nls
import javax.swing.JComponent

abstract class FragmentedDialogAbstractSimpleOption<C : JComponent, S>(
  component: C,
  @Nls tooltip: String?,
  settings: S,
  private val validation: (C.(S) -> ValidationInfo?),
  private val visible: ((S) -> Boolean),
  computeFocusableComponent: (C.() -> JComponent),
  private val userActivityListener: FragmentedDialog.UserActivityListener,
) : FragmentedDialogOption<C, S>(component, tooltip, settings, computeFocusableComponent) {
  /**
   * Non-null only between installWatcher and uninstallWatcher.
   */
  private var myWatcher: UserActivityWatcher? = null
  /**
   * Created on first validation, with this option as its parent disposable.
   */
  private val myValidator: ComponentValidator by lazy { ComponentValidator(this) }

  /**
   * Written on a pooled thread during validation and read by isValid from other threads.
   */
  @Volatile
  private var myIsValid = true

  override fun uninstallWatcher() {
    myWatcher?.unregister(component)
    myWatcher = null
  }

  override fun installWatcher() {
    // Each activity notifies the listener with false, and the subscription is tied to this
    // option's lifetime.
    myWatcher = UserActivityWatcher().also {
      it.register(component)
      it.addUserActivityListener({
                                   userActivityListener.notifyAboutActivity(false)
                                 }, this)
    }
  }

  override val isTag: Boolean
    get() = component is TagButton

  override fun refreshVisibility() {
    component.isVisible = visible(settings)
  }

  protected abstract fun doPerformApply(settings: S?)

  override fun performApply(settings: S?) {
    this.doPerformApply(settings)
    // Validation runs only when applying to this option's own settings or to null.
    if (settings == null || settings === this.settings) {
      validate()
    }
  }

  override fun isValid(): Boolean {
    return myIsValid
  }

  private fun validate() {
    return if (component.isVisible) {
      onPooledThread {
        var validationInfo = component.validation(settings)
        // A result without a target is pointed at the inner component of a labeled wrapper,
        // otherwise at the component itself.
        if (validationInfo != null && validationInfo.component == null) {
          validationInfo = validationInfo.forComponent(
            when (val v = component) {
              is LabeledComponent<*> -> v.component
              is FragmentedDialogCommandlineBuilder.ComponentWithLabel<*> -> v.component
              else -> component
            }
          )
        }
        validationInfo?.let {
          val target: JComponent = it.component!!
          // A warning still counts as valid; only an error makes the option invalid.
          myIsValid = it.warning
          // The validator is installed only if the target has none yet, with an outline provider
          // chosen so the right part of composite components is highlighted.
          if (ComponentValidator.getInstance(target).isEmpty) {
            when (target) {
              is ComponentWithBrowseButton<*> -> myValidator.withOutlineProvider(ComponentValidator.CWBB_PROVIDER)
              is TagButton -> myValidator.withOutlineProvider(TagButton.COMPONENT_VALIDATOR_TAG_PROVIDER)
              is FragmentedDialogCommandlineBuilder.ComponentWithLabel<*> -> myValidator.withOutlineProvider { c: JComponent -> (c as FragmentedDialogCommandlineBuilder.ComponentWithLabel<*>).component }
            }
            myValidator.installOn(target)
          }
        } ?: run {
          myIsValid = true
        }

        // Runs on the UI thread; a null info clears any earlier message.
        UIUtil.invokeLaterIfNeeded {
          myValidator.updateInfo(validationInfo)
        }
      }
    }
    else {
      // A hidden component counts as valid without running validation.
      myIsValid = true
    }
  }
}
