/*
 * Starts the Docker server connections once, the first time the tool window hosting the Docker
 * services is shown, and only when the split Docker service view is enabled. The work runs in a
 * coroutine on the Docker main scope and goes through the RPC contributor using the project's id.
 */
package com.intellij.docker.view

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.shouldEnableSplitDockerServiceView
import com.intellij.docker.splitApi.DockerMainServiceViewContributorRpc
import com.intellij.execution.services.ServiceViewManager
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.platform.project.projectId

class DockerToolWindowManagerListener : ToolWindowManagerListener {
  /**
   * Set before the launch so that later show events from this listener instance never start a
   * second connection.
   */
  private var myIsInvoked = false

  override fun toolWindowShown(toolWindow: ToolWindow) {
    if (!shouldEnableSplitDockerServiceView()) {
      return
    }
    // If ServiceViewManager has not been created yet, or gives no id, the default "Services"
    // window is matched.
    val toolWindowId = toolWindow.project.getServiceIfCreated(ServiceViewManager::class.java)?.getToolWindowId(DockerMainServiceViewContributor::class.java) ?: "Services"
    if (toolWindow.id == toolWindowId && !myIsInvoked) {
      myIsInvoked = true
      DockerMainCoroutineScopeHolder.getInstance().launch {
        DockerMainServiceViewContributorRpc.getInstance().connectToKnownDockerServers(toolWindow.project.projectId())
      }
    }
  }
}
