/*
 * Builds a single-row panel with text fragments separated by vertical separators on the left, and
 * action cells plus an overflow popup button on the right. It hides or shows cells to fit the
 * panel width. The lazy component reads the registered fragments and actions once, so they must
 * all be added before `component` or `refresh` is first used. `resize` runs on creation, on every
 * component resize and on each `refresh`. Each hidden action cell is mirrored as an entry in the
 * popup group, and is removed from the popup when the cell is shown again. Client properties on
 * each cell carry its separator, its visibility predicate and its popup entry data.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.docker.agent.util.nullize
import com.intellij.docker.ui.utils.isVisible
import com.intellij.docker.ui.utils.toAnAction
import com.intellij.docker.ui.utils.width
import com.intellij.docker.ui.utils.withIcon
import com.intellij.docker.ui.utils.withTreeBackground
import com.intellij.docker.utils.PredicateObservableProperty
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.SeparatorComponent
import com.intellij.ui.SeparatorOrientation
import com.intellij.ui.components.JBOptionButton
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.actionButton
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import java.awt.Color
import java.awt.event.ActionEvent
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import javax.swing.AbstractAction
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import org.jetbrains.annotations.Nls

class ScaffoldSimpleSegmentBuilder : Scaffold.SimpleSegment {
  /**
   * Each fragment is stored with its setup lambda so that `refresh` can clear the fragment and
   * rebuild its content by running the lambda again.
   */
  private val myTextFragments: MutableList<Pair<TextFragmentImpl, Scaffold.SimpleSegment.TextFragment.() -> Unit>> = mutableListOf()
  private val myActions: MutableList<Action> = mutableListOf()
  private val myAdditionalActions: MutableList<Action> = mutableListOf()

  /**
   * Every predicate-backed visibility property created for a fragment or an action is kept here so
   * `refresh` can make each one re-evaluate its predicate.
   */
  private val myObservableProperties: MutableList<PredicateObservableProperty> = mutableListOf()

  /**
   * Assigned inside the lazy `component` builder, so any method that reads it, such as `resize` or
   * `setVisible`, must run after `component` has been built.
   */
  private lateinit var myAdditionalActionButton: Cell<ActionButton>

  /**
   * Kept in registration order, because `nextToShow` and `nextToHide` pick cells by their position
   * in these lists.
   */
  private val myActionCells: MutableList<Cell<JComponent>> = mutableListOf()
  private val myTextFragmentCells: MutableList<Cell<TextFragmentImpl>> = mutableListOf()

  override val component: DialogPanel by lazy {
    panel {
      row {
        panel {
          row {
            myTextFragments.forEachIndexed { index, pair ->
              val (textFragment, _) = pair

              // A fragment with no predicate gets no property, so it stays visible unless
              // `nextToHide` hides it for lack of width.
              val observableProperty = textFragment.isVisiblePredicate?.let { PredicateObservableProperty(it) }
              // A separator goes before every fragment except the first and shares the fragment's
              // property, so it appears and disappears with that fragment.
              val separator = if (index == 0)
                null
              else
                cell(object : SeparatorComponent(getSeparatorColor(), SeparatorOrientation.VERTICAL) {})
                  .gap(RightGap.SMALL)
                  .also { if (observableProperty != null) it.visibleIf(observableProperty) }

              ScaffoldTagMouseListener().installOn(textFragment)

              cell(textFragment)
                .gap(RightGap.SMALL)
                .apply {
                  // For index 0 this stores null, so `getSeparator` returns null for the first
                  // fragment and its width counts no separator.
                  component.putClientProperty(SEPARATOR_CELL_KEY, separator)

                  component.putClientProperty(CAN_BE_VISIBLE_PREDICATE, textFragment.isVisiblePredicate)

                  observableProperty?.let {
                    myObservableProperties.add(it)
                    visibleIf(it)
                  }
                }.also {
                  myTextFragmentCells.add(it)
                }
            }
          }
        }.resizableColumn()

        // Action cells are created in the order the actions were registered, after the resizable
        // text column, so they stay on the right.
        myActions.forEach {
          myActionCells.add(createCell(it, this))
        }

        // Only `WithAnAction` and `Default` entries reach this list through `additionalAction`, so
        // the `else` branch drops nothing here. The resulting popup group also receives entries
        // for action cells hidden by `setVisible`.
        myAdditionalActionButton =
          myAdditionalActions.mapNotNull {
            when (it) {
              is Action.WithAnAction -> it.anAction
              is Action.Default -> it.toAnAction()
              else -> null
            }
          }.toTypedArray()
            .let { PopupActionGroup(it) }
            .createActionButton()
            .let { cell(it) }
      }
    }.withTreeBackground().apply {
      // The first call fits the row to the panel's starting width, and the listener repeats it on
      // every later resize.
      resize(this)
      addComponentListener(object : ComponentAdapter() {
        override fun componentResized(e: ComponentEvent) {
          resize(this@apply)
        }
      })
    }
  }

  /**
   * Properties are notified first so that predicate-driven visibility is current before the
   * fragments are rebuilt and widths are measured again.
   */
  override fun refresh() {
    myObservableProperties.forEach { it.notifyObservers() }

    myTextFragments.forEach { (textFragment, configurator) ->
      textFragment.clear()
      configurator(textFragment)
    }

    // Reading `component` here also builds the panel if it has not been built yet.
    resize(component)
  }

  /**
   * The setup lambda runs once right away and is kept for reuse by `refresh`.
   */
  override fun textFragment(setup: Scaffold.SimpleSegment.TextFragment.() -> Unit) {
    val newTextFragment = TextFragmentImpl()
    newTextFragment.setup()
    myTextFragments.add(newTextFragment to setup)
  }

  override fun action(icon: Icon, @Nls name: String, isVisible: (() -> Boolean)?, action: Runnable) {
    myActions.add(Action.Default(isVisible, icon, name, action))
  }

  override fun action(action: AnAction) {
    myActions.add(Action.WithAnAction(action))
  }

  override fun button(icon: Icon, @Nls name: String, isVisible: (() -> Boolean)?, action: (ActionEvent) -> Unit) {
    myActions.add(Action.Button(isVisible, icon, name, action))
  }

  override fun button(icon: Icon, @Nls name: String, action: AnAction, isVisible: ((AnAction) -> Boolean)?) {
    myActions.add(Action.ButtonWithAnAction(isVisible, icon, name, action))
  }

  override fun additionalAction(action: AnAction) {
    myAdditionalActions.add(Action.WithAnAction(action))
  }

  override fun additionalAction(name: String, icon: Icon?, action: Runnable) {
    myAdditionalActions.add(Action.Default(null, icon, name, action))
  }

  /**
   * Every branch except `WithAnAction` stores a visibility predicate, wrapping it for
   * `ButtonWithAnAction`, and attaches an `AnActionHolder`. The holder lets `setVisible` offer the
   * action in the popup while its cell is hidden.
   */
  private fun createCell(action: Action, row: Row): Cell<JComponent> =
    when (action) {
      is Action.Button -> {
        val button = row.button(action.name, action.actionListener)
        val observableProperty = createAndRegisterObservableProperty(action, button)
        button
          .apply {
            component.putClientProperty(CAN_BE_VISIBLE_PREDICATE, action.isVisible)

            component.putClientProperty(
              ACTION_HOLDER_KEY,
              AnActionHolder(
                action.name,
                action.icon,
                action.toAnAction(),
                observableProperty
              )
            )

            component.withTreeBackground().withIcon(action.icon)
          }
      }
      is Action.ButtonWithAnAction -> {
        when (action.anAction) {
          is ActionGroup -> {
            // Only a `DefaultActionGroup` has its children read. Any other group, or a null result
            // from `nullize`, throws.
            val anActionsFromGroup: Array<AnAction> =
              nullize(((action.anAction as? DefaultActionGroup)?.getChildren(ActionManager.getInstance())))
              ?: throw IllegalStateException("Cannot find actions in the action group")

            row.cell(JBOptionButton(null, null).apply {
              // The main button runs the first action of the group
              setAction(object : AbstractAction(action.name) {
                override fun actionPerformed(e: ActionEvent) {
                  // The first child is converted on each click, against this option button.
                  anActionsFromGroup.first().toAction(this@apply).actionPerformed(e)
                }
              })
              options = anActionsFromGroup.map { it.toAction(this) }.toTypedArray()

              text = action.name
              addSeparator = false
            })
          }
          else -> {
            row.button(action.name, action.anAction, ActionPlaces.UNKNOWN)
          }
        }.let {
          val observableProperty = createAndRegisterObservableProperty(action, it)
          it.component
            .apply {
              // The stored predicate captures the action, so `isCanBeVisible` can call it without
              // arguments.
              putClientProperty(CAN_BE_VISIBLE_PREDICATE, action.isVisible?.let { block -> { block(action.anAction) } })

              putClientProperty(
                ACTION_HOLDER_KEY,
                AnActionHolder(
                  action.name,
                  action.icon,
                  action.anAction,
                  observableProperty
                )
              )

              withTreeBackground().withIcon(action.icon)
            }
          it
        }
      }
      is Action.WithAnAction -> {
        // The holder has no observable property, so the popup entry delegates `update` to the
        // action itself. `templateText` must be non-null here.
        row.actionButton(action.anAction)
          .apply {
            component.putClientProperty(
              ACTION_HOLDER_KEY,
              AnActionHolder(action.anAction.templateText!!, action.anAction.templatePresentation.icon, action.anAction)
            )
          }
      }
      is Action.Default -> {
        // The converted action is created once and shared by the button and the popup entry, so
        // both run the same runnable.
        val anAction = action.toAnAction()
        val cell = row.actionButton(anAction)
        val observableProperty = createAndRegisterObservableProperty(action, cell)
        cell.apply {
          component.putClientProperty(CAN_BE_VISIBLE_PREDICATE, action.isVisible)

          component.putClientProperty(
            ACTION_HOLDER_KEY,
            AnActionHolder(
              action.name,
              action.icon,
              anAction,
              observableProperty
            )
          )
        }
      }
    }.gap(RightGap.SMALL)

  /**
   * Returns null for `WithAnAction`, and for any action without a predicate. A non-null property
   * is registered for `refresh` and bound to the cell's visibility.
   */
  private fun createAndRegisterObservableProperty(action: Action, cell: Cell<*>) =
    (when (action) {
      is Action.Button -> action.isVisible?.let { PredicateObservableProperty(it) }
      is Action.ButtonWithAnAction -> action.isVisible?.let { PredicateObservableProperty({ it(action.anAction) }) }
      is Action.Default -> action.isVisible?.let { PredicateObservableProperty(it) }
      else -> null
    })?.also {
      myObservableProperties.add(it)
      cell.visibleIf(it)
    }

  /**
   * The left width counts each visible fragment with its separator, minus one trailing small gap.
   * For example, a row needing 340 inside a 300-wide panel calls `decreaseVisibility(40)`.
   */
  private fun resize(panel: DialogPanel) {
    val leftWidth = myTextFragmentCells.asSequence().filter { it.isVisible }.sumOf {
      it.minimumWidthWithGap + (getSeparator(it)?.minimumWidthWithGap ?: 0)
    } - SMALL_GAP

    val additionalActionButtonWidth = if (myAdditionalActionButton.isVisible) myAdditionalActionButton.width else 0
    val actionCellsWidth = myActionCells.asSequence().filter { it.isVisible }.sumOf { it.minimumWidthWithGap }
    // If the popup button is hidden or has zero width, one small gap is subtracted instead, for
    // the last action cell's trailing gap.
    val rightWidth = actionCellsWidth + (additionalActionButtonWidth.takeUnless { it == 0 } ?: -SMALL_GAP)

    val lrWidth = leftWidth + rightWidth
    val panelWidth = panel.size.width

    if (lrWidth == panelWidth) {
      return
    }
    if (lrWidth < panelWidth) {
      increaseVisibility(panelWidth - lrWidth)
    }
    else {
      decreaseVisibility(lrWidth - panelWidth)
    }
  }

  /**
   * Hidden cells are shown one at a time while the spare width allows. For example, with a spare
   * width `d` of 30 and a next cell of width 30, the loop stops, because a cell is shown only when
   * it is strictly narrower than the remaining space.
   */
  private fun increaseVisibility(delta: Int) {
    var d = delta
    var cell = nextToShow()

    while (cell != null && d > 0) {
      val width = cell.minimumWidthWithGap + (getSeparator(cell)?.minimumWidthWithGap ?: 0)

      // The loop stops at the first cell that does not fit and never tries cells after it.
      if (width >= d) {
        break
      }

      setVisible(cell, true)

      d -= width
      cell = nextToShow()
    }
  }

  private fun decreaseVisibility(delta: Int) {
    var d = delta
    var cell = nextToHide()

    // Hides cells until the excess is covered, subtracting each cell's width with its separator's.
    while (cell != null && d > 0) {
      setVisible(cell, false)
      d -= cell.minimumWidthWithGap + (getSeparator(cell)?.minimumWidthWithGap ?: 0)
      cell = nextToHide()
    }
  }

  /**
   * A fragment's separator is toggled together with the fragment.
   */
  private fun setVisible(cell: Cell<JComponent>, visible: Boolean) {
    val component = cell.component

    getSeparator(cell)?.visible(visible)
    cell.visible(visible)

    (component.getClientProperty(ACTION_HOLDER_KEY) as? AnActionHolder)?.let { holder ->
      val popupGroup = myAdditionalActionButton.component.action as PopupActionGroup
      // A fresh wrapper can still find the existing popup entry, because `MyAnAction` equality
      // compares holders by identity.
      val anAction = MyAnAction(holder)
      val existingActions = popupGroup.getChildren(null)

      if (visible) {
        popupGroup.removeAction(anAction)
      }
      else {
        // The check keeps the same cell from being added to the popup twice. New entries go at the
        // top, so the most recently hidden cell is listed first.
        if (!existingActions.contains(anAction)) {
          popupGroup.addAction(anAction, 0)
        }
      }
    }
  }

  /**
   * Actions are shown before fragments, and earlier cells before later ones. A cell whose
   * predicate currently returns false is skipped, so width logic never overrides its predicate.
   */
  private fun nextToShow(): Cell<JComponent>? =
    myActionCells.firstOrNull { !it.isVisible && isCanBeVisible(it.component) }
    ?: myTextFragmentCells.firstOrNull { !it.isVisible && isCanBeVisible(it.component) }

  /**
   * Fragments are hidden before actions, starting from the last. The first fragment is never
   * chosen, because it is dropped from the search.
   */
  private fun nextToHide(): Cell<JComponent>? =
    myTextFragmentCells.drop(1).findLast { it.isVisible } ?: myActionCells.findLast { it.isVisible }

  /**
   * The four kinds of registered action: a plain button, a button backed by an `AnAction` or
   * action group, a ready `AnAction`, and a runnable shown as an icon button.
   */
  private sealed class Action {
    class Button(val isVisible: (() -> Boolean)?,
                 val icon: Icon,
                 @Nls val name: String,
                 val actionListener: (ActionEvent) -> Unit) : Action() {
      fun toAnAction(): AnAction = actionListener.toAnAction(name, icon)
    }

    class ButtonWithAnAction(val isVisible: ((AnAction) -> Boolean)?,
                             val icon: Icon,
                             @Nls val name: String,
                             val anAction: AnAction) : Action()

    class WithAnAction(val anAction: AnAction) : Action()

    class Default(val isVisible: (() -> Boolean)?,
                  val icon: Icon?,
                  @Nls val name: String,
                  val runnable: Runnable) : Action() {
      fun toAnAction(): AnAction = runnable.toAnAction(name, icon)
    }
  }

  /**
   * Holds what a popup entry needs to mirror a hidden cell. An optional property, when present,
   * decides the entry's visibility.
   */
  private data class AnActionHolder(
    @Nls
    val name: String,
    val icon: Icon?,
    val action: AnAction,
    val observableProperty: PredicateObservableProperty? = null
  )

  /**
   * Wraps a hidden cell's action for the popup. It passes the name as a supplier and delegates
   * execution and the update thread to the wrapped action.
   */
  private class MyAnAction(private val actionHolder: AnActionHolder) :
    AnAction(actionHolder::name, actionHolder.icon) {
    override fun actionPerformed(e: AnActionEvent) {
      actionHolder.action.actionPerformed(e)
    }

    /**
     * When a visibility property exists, it alone sets the popup entry's visibility. Otherwise the
     * wrapped action's own `update` runs.
     */
    override fun update(e: AnActionEvent) {
      actionHolder.observableProperty?.let {
        e.presentation.isVisible = it.get()
      } ?: run {
        actionHolder.action.update(e)
      }
    }

    override fun getActionUpdateThread(): ActionUpdateThread =
      actionHolder.action.actionUpdateThread

    /**
     * Identity comparison of holders is stricter than the data-class equality used by `hashCode`,
     * so equal wrappers always share a hash code.
     */
    override fun equals(other: Any?): Boolean =
      (other as? MyAnAction)?.actionHolder === actionHolder

    override fun hashCode(): Int =
      actionHolder.hashCode()
  }

  companion object {
    private const val ACTION_HOLDER_KEY = "scaffold.action.holder"

    private const val SEPARATOR_CELL_KEY = "scaffold.text.fragment.separator"

    private const val CAN_BE_VISIBLE_PREDICATE = "scaffold.can.be.visible.predicate"

    /**
     * Returns true when no predicate is stored, as for text fragments without one and for
     * `WithAnAction` cells.
     */
    private fun isCanBeVisible(component: JComponent): Boolean {
      val property = component.getClientProperty(CAN_BE_VISIBLE_PREDICATE) ?: return true
      @Suppress("UNCHECKED_CAST")
      val predicate = property as (() -> Boolean)?
      return predicate?.invoke() ?: true
    }

    /**
     * Returns null for action cells and for the first fragment, which have no separator stored.
     */
    @Suppress("UNCHECKED_CAST")
    private fun getSeparator(cell: Cell<JComponent>): Cell<SeparatorComponent>? =
      cell.component.getClientProperty(SEPARATOR_CELL_KEY) as? Cell<SeparatorComponent>

    private fun getSeparatorColor(): Color = JBUI.CurrentTheme.CustomFrameDecorations.separatorForeground()
  }
}
