// Stand-in for the IDE platform: actions. An action's `update` decides what is shown and enabled;
// `actionPerformed` runs it.
package com.intellij.openapi.actionSystem

import java.util.function.Supplier
import javax.swing.Icon
import javax.swing.JComponent

enum class ActionUpdateThread { BGT, EDT }

abstract class AnAction() {
  val templatePresentation: Presentation = Presentation()

  constructor(text: String?) : this(text, null, null)

  constructor(text: String?, description: String?, icon: Icon?) : this() {
    templatePresentation.text = text
    templatePresentation.description = description
    templatePresentation.icon = icon
  }

  /**
   * The supplier is read once, here. The platform keeps the supplier, so the text can change
   * later.
   */
  constructor(text: Supplier<String>, icon: Icon?) : this(text.get(), null, icon)

  val templateText: String?
    get() = templatePresentation.text

  var shortcutSet: ShortcutSet = CustomShortcutSet()

  open fun update(e: AnActionEvent) {}

  abstract fun actionPerformed(e: AnActionEvent)

  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  /** [getActionUpdateThread] read as a property, as callers do. */
  val actionUpdateThread: ActionUpdateThread
    @JvmName("actionUpdateThreadProperty") get() = getActionUpdateThread()

  /**
   * The component is ignored here. The platform also binds the shortcut to that component so the
   * key runs the action; this stub only stores the set.
   */
  fun registerCustomShortcutSet(shortcutSet: ShortcutSet, component: JComponent?) {
    this.shortcutSet = shortcutSet
  }

  override fun toString(): String = templateText ?: javaClass.name
}

interface ShortcutSet

open class CustomShortcutSet(vararg val keyStrokes: javax.swing.KeyStroke) : ShortcutSet

interface CheckedActionGroup

abstract class ActionGroup : AnAction {
  constructor() : super()
  constructor(text: String?, popup: Boolean) : super(text) {
    isPopup = popup
  }

  var isPopup: Boolean = false

  abstract fun getChildren(e: AnActionEvent?): Array<AnAction>

  override fun actionPerformed(e: AnActionEvent) {}
}

open class DefaultActionGroup() : ActionGroup() {
  private val children = ArrayList<AnAction>()

  constructor(vararg actions: AnAction) : this() {
    children += actions
  }

  fun add(action: AnAction) {
    children += action
  }

  fun addSeparator() {
    children += Separator
  }

  fun getChildren(actionManager: ActionManager?): Array<AnAction> = children.toTypedArray()

  override fun getChildren(e: AnActionEvent?): Array<AnAction> = children.toTypedArray()
}

object Separator : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {}
}

abstract class ToggleAction : AnAction {
  constructor() : super()
  constructor(text: String?) : super(text)

  abstract fun isSelected(e: AnActionEvent): Boolean

  abstract fun setSelected(e: AnActionEvent, state: Boolean)

  override fun actionPerformed(e: AnActionEvent) = setSelected(e, !isSelected(e))
}
