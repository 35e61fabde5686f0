// Stand-in for the IDE platform: told when an advanced setting changes (the stand-in has none that change).
package com.intellij.openapi.options.advanced

import com.intellij.util.messages.Topic

interface AdvancedSettingsChangeListener {
  fun advancedSettingChanged(id: String, oldValue: Any, newValue: Any)

  companion object {
    @JvmField
    val TOPIC: Topic<AdvancedSettingsChangeListener> = Topic(AdvancedSettingsChangeListener::class.java)
  }
}
