// Stand-in for the IDE platform: what an action of the Services window acts on.
package com.intellij.execution.services

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys

object ServiceViewActionUtils {
  /** The contributors of the window the action runs in. */
  @JvmField
  val CONTRIBUTORS_KEY: DataKey<Set<ServiceViewContributor<*>>> = DataKey.create("serviceViewContributors")

  /** The selected service when exactly one is selected and it is a [type]. */
  @JvmStatic
  fun <T> getTarget(e: AnActionEvent, type: Class<T>): T? =
    e.getData(PlatformCoreDataKeys.SELECTED_ITEMS)?.singleOrNull()?.takeIf { type.isInstance(it) }?.let(type::cast)

  /** The selected services that are [type]s. */
  @JvmStatic
  fun <T> getTargets(e: AnActionEvent, type: Class<T>): List<T> =
    e.getData(PlatformCoreDataKeys.SELECTED_ITEMS).orEmpty().filter { type.isInstance(it) }.map(type::cast)
}
