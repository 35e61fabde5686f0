// Stand-in for the IDE platform: an action that the thin client shows and the backend performs (such as
// RerunFailedTests). Performing it makes the timestamp models that the registered providers give for
// its id and data context, which go with it to the backend; there is no backend here, so it logs them.
package com.jetbrains.rdclient.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.thisLogger
import com.jetbrains.rdclient.actions.cwm.ActionTimestampModelProvider

class BackendAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val actionId = ActionManager.getInstance().getId(this) ?: return
    val models = ActionTimestampModelProvider.EP_NAME.extensionList.mapNotNull { it.createTimestampModel(actionId, e.dataContext) }
    thisLogger().info("$actionId goes to the backend with $models")
  }
}
