// Stand-in for the IDE platform: the validator of a component, kept on the component it is installed on;
// the outline provider names the part of the component that shows a failed validation.
package com.intellij.openapi.ui

import com.intellij.openapi.Disposable
import javax.swing.JComponent

class ComponentValidator(private val parentDisposable: Disposable) {
  private var myOutlineProvider: (JComponent) -> JComponent = { it }

  fun withOutlineProvider(outlineProvider: (JComponent) -> JComponent): ComponentValidator = apply { myOutlineProvider = outlineProvider }

  fun installOn(component: JComponent): ComponentValidator = apply { component.putClientProperty(ComponentValidator::class.java, this) }

  companion object {
    /** The text field of a text field with a browse button. */
    val CWBB_PROVIDER: (JComponent) -> JComponent = { (it as? TextFieldWithBrowseButton)?.textField ?: it }
  }
}
