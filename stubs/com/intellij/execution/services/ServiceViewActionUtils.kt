// Stand-in for the IDE platform: the services an action of the Services window acts on, the items selected
// in the window, which its data context gives under "selectedItems".
package com.intellij.execution.services

import com.intellij.openapi.actionSystem.AnActionEvent

object ServiceViewActionUtils {
  /** The selected service when exactly one is selected and it is a [clazz]. */
  @JvmStatic
  fun <T> getTarget(e: AnActionEvent, clazz: Class<T>): T? =
    selectedItems(e).singleOrNull()?.takeIf(clazz::isInstance)?.let(clazz::cast)

  @JvmStatic
  fun <T> getTargets(e: AnActionEvent, clazz: Class<T>): List<T> = selectedItems(e).filterIsInstance(clazz)

  private fun selectedItems(e: AnActionEvent): List<*> = e.dataContext.getData("selectedItems") as? List<*> ?: emptyList<Any>()
}
