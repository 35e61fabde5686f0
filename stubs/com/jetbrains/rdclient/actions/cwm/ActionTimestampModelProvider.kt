// Stand-in for the IDE platform: gives, for an action run in the thin client, the timestamp model that
// goes with it to the backend; plugin.xml registers the providers.
package com.jetbrains.rdclient.actions.cwm

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.ActionTimestampModel

interface ActionTimestampModelProvider {
  fun createTimestampModel(actionId: String, dataContext: DataContext): ActionTimestampModel?

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<ActionTimestampModelProvider> = ExtensionPointName.create("com.intellij.rdclient.actionTimestampModelProvider")
  }
}
