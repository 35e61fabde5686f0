/*
 * Shows a modal dialog holding one combo box over the given items and returns the chosen item, or
 * null when the dialog is cancelled. The same toString function drives the list's text and the
 * speed search as the user types. The combo box and the returned value share one
 * CollectionComboBoxModel, so the result is read straight from that model's selection after the
 * dialog closes.
 */
package com.intellij.docker.ui.utils

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer
import org.jetbrains.annotations.ApiStatus
import javax.swing.JComboBox
import javax.swing.JComponent

@ApiStatus.Internal
fun <T> showComboboxDialog(items: List<T>, @NlsContexts.DialogTitle title: String, @NlsContexts.Label label: String? = null, @NlsContexts.Button okActionText: String? = null, width: Int? = null,
                           project: Project? = null, toString: (T) -> String): T? {
  val model = CollectionComboBoxModel(items)
  val dialog = object : DialogWrapper(project) {
    init {
      // init() builds the UI and so calls createCenterPanel, which reads the captured model, label
      // and toString.
      init()
      setTitle(title)
      if (width != null) {
        setSize(width, 0)
      }
      if (okActionText != null) {
        setOKButtonText(okActionText)
      }
    }

    override fun createCenterPanel(): JComponent = panel {
      row {
        val cell = comboBox(
          model,
          textListCellRenderer { value -> if (value != null) toString(value) else null }
        )
          .align(Align.FILL)
          .customize(UnscaledGaps(10))
        if (label != null) {
          cell.label(label)
        }
        cell.applyToComponent {
          // The cast gives the component back its item type, so speed search can match items by
          // their toString text.
          @Suppress("UNCHECKED_CAST")
          ComboboxSpeedSearch
            .installSpeedSearch(this as JComboBox<T>) { item -> toString(item) }
        }
      }
    }
  }
  // Pressing OK with no selection, as with an empty item list, raises an error instead of
  // returning null, so a null result means the dialog was cancelled.
  return if (dialog.showAndGet()) model.selected ?: error("Selected item is null") else null
}
