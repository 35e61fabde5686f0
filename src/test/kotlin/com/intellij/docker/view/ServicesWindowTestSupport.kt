package com.intellij.docker.view

import com.intellij.execution.services.ServiceViewManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.ui.TestDialogManager
import java.awt.Container
import javax.swing.JLabel
import javax.swing.JTextField
import javax.swing.SwingUtilities
import org.junit.jupiter.api.Assertions.assertTrue

/** Runs [block] on the EDT and gives its result. */
internal fun <T> onEdt(block: () -> T): T {
  if (SwingUtilities.isEventDispatchThread()) return block()
  var result: Result<T>? = null
  SwingUtilities.invokeAndWait { result = runCatching(block) }
  return result!!.getOrThrow()
}

internal inline fun <reified T> Container.findAll(): List<T> = findAll(T::class.java)

internal fun <T> Container.findAll(type: Class<T>): List<T> =
  components.flatMap { listOfNotNull(it.takeIf(type::isInstance)?.let(type::cast)) + ((it as? Container)?.findAll(type) ?: emptyList()) }

/** The rows of [contributor]'s part of the window, rebuilt, indented by level. */
internal fun ServiceViewManager.lines(contributor: Class<*>): String = onEdt {
  rebuild()
  nodes().filter { contributor.isInstance(it.rootContributor) }.joinToString("\n") { "  ".repeat(it.level - 1) + it }
}

/** The registered action's presentation for the window's selection, as its update decides. */
internal fun ServiceViewManager.update(actionId: String): Presentation = onEdt {
  val action = ActionManager.getInstance().getAction(actionId)
  AnActionEvent.createFromAnAction(action, null, "test", dataContext()).also { action.update(it) }.presentation
}

/** Runs the registered action on the window's selection, as its toolbar or popup does. */
internal fun ServiceViewManager.perform(actionId: String) = onEdt {
  val action = ActionManager.getInstance().getAction(actionId)
  ActionUtil.performAction(action, AnActionEvent.createFromAnAction(action, null, "test", dataContext()))
}

/** Answers the next dialog with OK, its text fields filled with [texts] in order. */
internal fun answerDialog(vararg texts: String) {
  TestDialogManager.testDialogWrapper = { dialog ->
    dialog.contentPanel!!.findAll<JTextField>().zip(texts).forEach { (field, text) -> field.text = text }
    true
  }
}

/** The window's status line: the title of the task that runs, blank when none does. */
internal fun ServiceViewManager.status(): String = onEdt { component.findAll<JLabel>().last().text }

/** Waits up to 10 s for [condition]; the failure shows [state]. */
internal fun await(state: () -> String, condition: () -> Boolean) {
  repeat(200) {
    if (condition()) return
    Thread.sleep(50)
  }
  assertTrue(condition(), "timed out; tree:\n" + state())
}
