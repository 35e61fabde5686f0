package com.intellij.docker.ui.scaffold

import com.intellij.docker.ui.utils.getElementUnderMouse
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.ui.ClickListener
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.components.JBList
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.RightGap
import java.awt.Component
import java.awt.Dimension
import java.awt.event.MouseEvent
import javax.swing.Action
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JLabel
import org.jetbrains.annotations.Nls

/**
 * The gap after each cell of a segment's row, as [RightGap.SMALL] leaves it.
 */
internal const val SMALL_GAP = 6

internal val Cell<*>.minimumWidthWithGap: Int
  get() = component.minimumSize.width + SMALL_GAP

/**
 * A Swing action, named as this action, that runs it with the data context of [component].
 */
internal fun AnAction.toAction(component: JComponent): Action =
  AnActionWrapper(this, component).apply { putValue(Action.NAME, templateText) }

/**
 * A text fragment of a segment's row; hidden while its [isVisiblePredicate] says false.
 */
internal class TextFragmentImpl : SimpleColoredComponent(), Scaffold.SimpleSegment.TextFragment {
  override var isVisiblePredicate: (() -> Boolean)? = null
}

/**
 * An action icon in a list row, after the text or, with [pushToRight], at the row's end; a click on
 * it runs [action].
 */
internal class MyIconActionComponent(icon: Icon, @Nls hint: String, val pushToRight: Boolean, val action: () -> Unit) : JLabel(icon) {
  init {
    toolTipText = hint
  }
}

/**
 * The button of a [PopupActionGroup]; a click opens the group's actions in a popup.
 */
internal class PopupActionButton(group: PopupActionGroup, presentation: Presentation, minimumSize: Dimension) :
  ActionButton(group, presentation, ActionPlaces.UNKNOWN, minimumSize)

/**
 * Runs the [Runnable] tag of the text fragment clicked, in a text fragment or in a list row.
 */
internal class ScaffoldTagMouseListener : ClickListener() {
  override fun onClick(e: MouseEvent, clickCount: Int): Boolean {
    val tag = when (val source = e.component) {
      is SimpleColoredComponent -> source.getFragmentTagAt(e.x)
      is JBList<*> -> (source.getElementUnderMouse(e) as? SimpleColoredComponent)?.let { fragment ->
        // The row's renderer is detached from the list again, so the offsets up its own tree give the
        // point in the fragment.
        fragment.getFragmentTagAt(e.x - generateSequence<Component>(fragment) { it.parent }.sumOf { it.x })
      }
      else -> null
    }
    if (tag !is Runnable) return false
    tag.run()
    return true
  }
}
