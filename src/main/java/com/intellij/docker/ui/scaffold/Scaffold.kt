/*
 * Builds a vertical panel out of segments registered by builder calls during setup, with a
 * one-pixel separator between neighbours. Each segment call creates a segment, runs its setup
 * block and then appends it, so on-screen order follows call order. The panel is assembled once,
 * after the constructor's setup has run, and refresh fans out to every segment. The list segments
 * of one Scaffold share one hover model, while each scrollable segment wraps a nested Scaffold
 * that has its own. Top-level extension functions look up platform actions by id and forward them
 * to a segment's builder methods.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.docker.ui.utils.withTreeBackground
import com.intellij.docker.ui.utils.withoutBorder
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.ui.OnePixelDivider
import com.intellij.ui.ColoredTextContainer
import com.intellij.ui.SeparatorComponent
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import java.awt.Dimension
import java.awt.event.ActionEvent
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.ListModel
import org.jetbrains.annotations.Nls

@DockerScaffold
/**
 * Stacks segments vertically, separated by lines.
 * Apply setup with the code below:
 * ```
 * scaffold {
 *   segment(treeModel) {
 *     cellRenderer = {
 *       ...
 *     }
 *   }
 * }
 * ```
 */
class Scaffold(setup: (Scaffold) -> Unit = {}) : ScaffoldSegment {
  private val mySegments = mutableListOf<ScaffoldSegment>()
  // Shared by every list segment that segment(model) creates on this instance.
  private val myListHoveredModel = ScaffoldListHoveredModel()

  // This runs before the component property initializer below, so the panel is built from the full
  // segment list; moving that property above this block would build it before any segment exists.
  init {
    setup(this)
  }

  // The panel is built right after setup; only the background styling is deferred.
  override val component: JComponent by lazy(
    (panel {
      mySegments.forEachIndexed { index, segment ->
        val segmentRow = row {
          val segmentCell = cell(segment.component).align(Align.FILL)
          // Internal segments fill the cell edge to edge with no gaps and take spare width; other
          // segments get GAPS padding.
          if (segment is InternalSegment) {
            segmentCell.resizableColumn().customize(UnscaledGaps.EMPTY)
          }
          else {
            segmentCell.customize(GAPS)
          }
        }
        // A resizable row lets a scrollable segment take up extra vertical space.
        if (segment is InternalSegment) {
          segmentRow.resizableRow()
        }
        // Separators go only between segments: three segments give two separator rows, and a
        // single segment gives none.
        if (index != mySegments.lastIndex) {
          row {
            cell(SeparatorComponent(0, OnePixelDivider.BACKGROUND, null))
              .align(AlignX.FILL).customize(UnscaledGaps.EMPTY)
          }
        }
      }
    })::withTreeBackground
  )

  override fun refresh() {
    mySegments.forEach { it.refresh() }
  }

  @DockerScaffold
  fun scrollableSegment(setup: Scaffold.() -> Unit = {}) {
    val delegate = Scaffold(setup)
    // The nested Scaffold supplies refresh through delegation. Only its component is replaced, by
    // a borderless scroll pane, and InternalSegment makes the parent lay it out without gaps and
    // resizable.
    mySegments += object : InternalSegment, ScaffoldSegment by delegate {
      override val component = JBScrollPane(delegate.component).withoutBorder().apply {
        // The preferred width is fixed at 500, while the height keeps the scroll pane's own
        // preferred height.
        preferredSize = Dimension(500, preferredSize.height)
      }
    }
  }

  fun customSegment(component: JComponent) {
    mySegments += CustomSegment(component)
  }

  @DockerScaffold
  fun <T : Any> segment(model: ListModel<T>,
                  setup: (SegmentWithElements<T>).() -> Unit = {}
  ): SegmentWithElements<T> {
    val elements = ScaffoldSegmentWithElements(myListHoveredModel, model)
    // Setup runs before the segment is appended. The same object is returned so callers can keep
    // configuring it.
    setup(elements)
    mySegments += elements
    return elements
  }

  @DockerScaffold
  fun segment(setup: SimpleSegment.() -> Unit = {}): SimpleSegment {
    val simpleSegment = ScaffoldSimpleSegmentBuilder()
    // As with list segments, it is configured first and then appended and returned.
    setup(simpleSegment)
    mySegments += simpleSegment
    return simpleSegment
  }

  @DockerScaffold
  interface SegmentWithElements<T> : SimpleSegment {
    @DockerScaffold
    var cellRenderer: ScaffoldCellRenderer<T>.(T) -> Unit
    @DockerScaffold
    var copyDataProvider: ((T) -> String)?
  }

  @DockerScaffold
  interface SimpleSegment : ScaffoldSegment {
    fun textFragment(setup: SimpleSegment.TextFragment.() -> Unit)

    fun action(icon: Icon,
               @Nls(capitalization = Nls.Capitalization.Sentence) name: String,
               isVisible: (() -> Boolean)? = null,
               action: Runnable)

    fun action(action: AnAction)

    fun additionalAction(@Nls(capitalization = Nls.Capitalization.Sentence) name: String,
                         icon: Icon? = null,
                         action: Runnable)

    fun additionalAction(action: AnAction)

    fun button(icon: Icon,
               @Nls(capitalization = Nls.Capitalization.Sentence)
               name: String,
               isVisible: (() -> Boolean)? = null,
               action: (ActionEvent) -> Unit)

    fun button(icon: Icon,
               @Nls(capitalization = Nls.Capitalization.Sentence)
               name: String,
               action: AnAction,
               isVisible: ((AnAction) -> Boolean)? = null)

    @DockerScaffold
    interface TextFragment : ColoredTextContainer {
      var isVisiblePredicate: (() -> Boolean)?
    }

    companion object {
      /**
       * A no-op segment: a blank JPanel, every builder call ignored and a refresh that does
       * nothing.
       */
      val EMPTY: SimpleSegment = object : SimpleSegment {
        override val component: JComponent = JPanel()
        override fun textFragment(setup: SimpleSegment.TextFragment.() -> Unit) {}
        override fun action(icon: Icon, name: String, isVisible: (() -> Boolean)?, action: Runnable) {}
        override fun action(action: AnAction) {}
        override fun additionalAction(name: String, icon: Icon?, action: Runnable) {}
        override fun additionalAction(action: AnAction) {}
        override fun button(icon: Icon, name: String, isVisible: (() -> Boolean)?, action: (ActionEvent) -> Unit) {}
        override fun button(icon: Icon, name: String, action: AnAction, isVisible: ((AnAction) -> Boolean)?) {}
        override fun refresh() {}
      }
    }
  }

  // A marker only; the layout checks it to drop gaps and make the segment's row and column
  // resizable.
  interface InternalSegment : ScaffoldSegment

  companion object {
    /**
     * Pads each non-internal segment by 5 above and below and 8 on the left and right.
     */
    val GAPS = UnscaledGaps(5, 8, 5, 8)
  }
}

/**
 * Looks up the action by id and returns without adding anything if no action is registered. An
 * omitted icon or name falls back to the action's template presentation, and the !! throws if that
 * presentation has none.
 */
fun Scaffold.SimpleSegment.button(icon: Icon? = null, @Nls name: String? = null, actionId: String, isVisible: ((AnAction) -> Boolean)? = null) {
  val action = ActionManager.getInstance().getAction(actionId) ?: return
  button(icon = icon ?: action.templatePresentation.icon!!, name = name ?: action.templatePresentation.text!!, action = action, isVisible = isVisible)
}

/**
 * Resolves the id through ActionManager and passes the action to the segment's additionalAction.
 */
fun Scaffold.SimpleSegment.additionalAction(id: String) {
  additionalAction(ActionManager.getInstance().getAction(id))
}

/**
 * Uses the same ActionManager lookup and passes the action to the segment's action method.
 */
fun Scaffold.SimpleSegment.action(id: String) {
  action(ActionManager.getInstance().getAction(id))
}
