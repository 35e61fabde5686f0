// Stand-in for the IDE platform: the thin client's external system, whose tasks are the backend's runs
// shown in the frontend; each task keeps its run's process model in its user data.
package com.intellij.platform.execution.frontend.split

import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.util.Key
import com.jetbrains.codeWithMe.model.BackendRunProcessModel

object ThinClientExternalSystemHost {
  @JvmField
  val PROCESS_MODEL: Key<BackendRunProcessModel> = Key.create("ThinClientExternalSystemHost.PROCESS_MODEL")
}

object ThinClientExternalSystemManager {
  @JvmField
  val SYSTEM_ID: ProjectSystemId = ProjectSystemId("ThinClient")
}
