// Stand-in for the IDE platform: a list whose copy action puts the selected values on the clipboard, one
// a line.
package com.intellij.ui.components

import com.intellij.openapi.ide.CopyPasteManager
import java.awt.datatransfer.StringSelection
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.JList
import javax.swing.ListModel

open class JBList<E>(model: ListModel<E>) : JList<E>(model) {
  init {
    actionMap.put("copy", object : AbstractAction() {
      override fun actionPerformed(e: ActionEvent) = doCopyToClipboardAction()
    })
  }

  protected open fun doCopyToClipboardAction() {
    CopyPasteManager.getInstance().setContents(StringSelection(selectedValuesList.joinToString("\n")))
  }
}
