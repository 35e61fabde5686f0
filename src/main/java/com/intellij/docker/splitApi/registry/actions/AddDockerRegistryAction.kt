/*
 * Menu action that asks the registry API to add a Docker registry for the current project. The
 * request runs in a coroutine launched from a named child scope, so the action handler returns at
 * once.
 */
package com.intellij.docker.splitApi.registry.actions

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.splitApi.registry.DockerRegistryApi
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.platform.project.projectId
import kotlinx.coroutines.launch

class AddDockerRegistryAction : DumbAwareAction(), ActionRemoteBehaviorSpecification.FrontendOtherwiseBackend {
  override fun update(e: AnActionEvent) {
    // Invocation from the place named GoToAction gets its own text key; every other place shows
    // the title text.
    if (e.place == "GoToAction") {
      e.presentation.text = DockerBundle.message("action.Docker.AddDockerRegistry.text")
    }
    else {
      e.presentation.text = DockerBundle.message("AddDockerRegistryAction.title")
    }
  }

  /**
   * Update only reads the event place and bundle strings, so it runs on a background thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Without a project or its id there is nothing to pass to the API, so the action does nothing.
    val project = e.project ?: return
    val projectId = project.projectId() ?: return

    DockerMainCoroutineScopeHolder.getInstance()
      .createNamedChildScope("Add Docker Registry Action")
      .launch {
        DockerRegistryApi.getInstance().addRegistry(projectId)
      }
  }
}
