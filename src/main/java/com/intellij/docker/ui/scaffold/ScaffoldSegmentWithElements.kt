/*
 * Builds a segment that stacks the delegate's simple-segment component above a full-width list of
 * the model's elements, on the tree background colour. Simple-segment members are forwarded to the
 * delegate. The panel is built lazily the first time component is read. At that point the current
 * cellRenderer is handed to the list renderer, so set cellRenderer before reading component.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.docker.agent.util.initOnceOrDefault
import com.intellij.docker.agent.util.initOnceOrNull
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.docker.ui.utils.withBackground
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBList
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.UIUtil
import java.awt.datatransfer.StringSelection
import javax.swing.JComponent
import javax.swing.ListModel

class ScaffoldSegmentWithElements<T : Any>(
  internal val myListHoveredModel: ScaffoldListHoveredModel,
  private val model: ListModel<T>,
  private val delegate: ScaffoldSimpleSegmentBuilder = ScaffoldSimpleSegmentBuilder()
) : Scaffold.SegmentWithElements<T>, Scaffold.SimpleSegment by delegate {
  /**
   * By default, each element is drawn as its toString text with regular attributes.
   */
  override var cellRenderer: ScaffoldCellRenderer<T>.(T) -> Unit by initOnceOrDefault { value -> append(asNlsSafe(value.toString()), SimpleTextAttributes.REGULAR_ATTRIBUTES) }

  override val component: JComponent by lazy {
    panel {
      row {
        cell(delegate.component)
          .align(AlignX.FILL)
      }
      row {
        val list = object : JBList<T>(model) {
          init {
            // Allows animated icons drawn by the cell renderer to keep animating inside the list.
            putClientProperty(AnimatedIcon.ANIMATION_IN_RENDERER_ALLOWED, true)
            ScaffoldTagMouseListener().installOn(this)
            // Passes the cellRenderer value held at this moment, so a later reassignment does not
            // reach an already built list.
            ScaffoldCellRenderer(myListHoveredModel, this@ScaffoldSegmentWithElements.cellRenderer).installTo(this)
          }

          // Copies the selected elements as text when a copy data provider is set
          override fun doCopyToClipboardAction() {
            copyDataProvider?.let {
              // Puts one line per selected element on the clipboard: for example, two selected
              // elements mapped to "a" and "b" become "a\nb".
              CopyPasteManager.getInstance().setContents(StringSelection(selectedValuesList.joinToString("\n", transform = it)))
            } ?: super.doCopyToClipboardAction()
          }
        }
        cell(list)
          .align(AlignX.FILL)
      }
    }.withBackground(UIUtil.getTreeBackground())
  }

  /**
   * Read on each copy rather than when the list is built, so it still takes effect if set after
   * component exists.
   */
  override var copyDataProvider: ((T) -> String)? by initOnceOrNull()
}
