// Stand-in for the IDE platform: the platform's own messages that the plug-in names.
package com.intellij.ide

import java.util.function.Supplier

object IdeBundle {
  private val messages = mapOf("action.refresh" to "Refresh")

  @JvmStatic
  fun messagePointer(key: String): Supplier<String> = Supplier { messages.getValue(key) }
}
