/*
 * Builds a dialog option group of tags where only one tag is shown at a time, inside a single
 * centred panel. Each tag() call wraps a non-removable tag button in a boolean option whose change
 * callback makes that tag the selected one and rebuilds the panel. The group made by build() picks
 * the selected tag again whenever visibility is refreshed. Focus goes to the selected tag's
 * validator component, or to the panel before any tag has been selected.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogDsl
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogOptionsGroup
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogRemovableOption
import com.intellij.execution.ui.TagButton
import com.intellij.openapi.wm.IdeFocusManager
import org.jetbrains.annotations.Nls

import java.awt.Dimension
import java.awt.FlowLayout

import javax.swing.JComponent
import javax.swing.JPanel

@FragmentedDialogDsl
open class FragmentedDialogTagsGroupBuilder<S> internal constructor(private val settings: S,
                                                                    @Nls private val name: String,
                                                                    private val userActivityListener: FragmentedDialog.UserActivityListener)
  : FragmentedDialogOptionBuilder<JPanel, S>() {
  /**
   * Holds only the selected tag's component, with zero gaps between components.
   */
  private val myPanel = JPanel(FlowLayout(FlowLayout.CENTER, 0, 0))

  private val myTags = ArrayList<FragmentedDialogRemovableOption<TagButton, S>>()

  /**
   * Set by a tag's callback or by refreshVisibility; deselectAllButSelected reads it, so it must
   * not run before one of them.
   */
  private lateinit var mySelectedTag: FragmentedDialogRemovableOption<TagButton, S>

  @Nls
  var popupHint: String? = null
  @Nls
  var popupDescription: String? = null

  fun tag(@Nls text: String, setup: FragmentedDialogBooleanOptionBuilder<TagButton, S>.() -> Unit = {}) {
    // The label is the capitalized group name, a colon and the tag text.
    val tagButton = NonRemovableTagButton(capitalize(name) + ": " + text)
    val optionBuilder = FragmentedDialogBooleanOptionBuilder(text, tagButton, settings, userActivityListener) { tag, selected ->
      mySelectedTag = tag
      deselectAllButSelected()
      // On deselection, focus is requested for the component that getFocusableComponent derives
      // from the selected tag.
      if (!selected && mySelectedTag === tag) {
        IdeFocusManager.getGlobalInstance().requestFocus(getFocusableComponent(myPanel), true)
      }
    }
    optionBuilder.setup()
    myTags.add(optionBuilder.build())
  }

  override fun build(): FragmentedDialogOptionsGroup<S> {
    return object : FragmentedDialogOptionsGroup<S>(myPanel,
                                                    FragmentedDialogOptionsGroup.OptionsGroupPopupInfo(name, popupHint, popupDescription),
                                                    settings, myTags, ::getFocusableComponent) {
      override val isTag: Boolean
        get() {
          return true
        }

      override fun refreshVisibility() {
        super.refreshVisibility()
        // Prefers the first tag that is both visible and selectable, falling back to the first
        // selectable tag; first throws if no tag can be selected.
        mySelectedTag = myTags.firstOrNull { it.component.isVisible && it.isCanBeSelected } ?: myTags.first { it.isCanBeSelected }
        deselectAllButSelected()
      }
    }
  }

  private fun getFocusableComponent(panel: JPanel): JComponent {
    // Before any tag is selected, the panel itself is returned.
    return if (::mySelectedTag.isInitialized) TagButton.COMPONENT_VALIDATOR_TAG_PROVIDER.apply(mySelectedTag.component) else panel
  }

  private fun deselectAllButSelected() {
    // Rebuilds the panel so it contains only the selected tag; the other tags are hidden but stay
    // in myTags.
    myPanel.removeAll()

    mySelectedTag.component.isVisible = true
    myPanel.add(mySelectedTag.component)

    for (tag in myTags) {
      if (tag !== mySelectedTag) {
        tag.component.isVisible = false
      }
    }
  }

  private class NonRemovableTagButton(@Nls text: String) : TagButton(text, {}) {
    init {
      // Hide the close button and drop the key listeners so the tag cannot be removed
      val listeners = myButton.keyListeners
      myCloseButton.isVisible = false
      myCloseButton.size = Dimension(0, 0)
      myCloseButton.preferredSize = Dimension(0, 0)
      for (listener in listeners) {
        myButton.removeKeyListener(listener)
      }
      // Re-runs the layout after the close button is shrunk to zero size.
      layoutButtons()
    }
  }
}
