/*
 * Opens the connection dialog, prefilled with the default name and the default engine URL, and
 * registers the entered name and URL with the runtimes manager only when OK is pressed.
 */
package com.intellij.docker.action

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerConnectionDialog
import com.intellij.docker.runtimes.DockerServerRuntimesManager
import com.intellij.docker.runtimes.rpc.defaultEngineUrl
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAwareAction

/**
 * Adds a Docker connection from the connection dialog; runs where the connections are kept, on the
 * backend.
 */
class AddDockerConnectionAction : DumbAwareAction(), ActionRemoteBehaviorSpecification {
  override fun getBehavior(): ActionRemoteBehavior = ActionRemoteBehavior.BackendOnly

  override fun actionPerformed(e: AnActionEvent) {
    val dialog = DockerConnectionDialog(e.project, DockerBundle.message("connection.default.name"), defaultEngineUrl())
    // Cancel leaves the manager untouched; nothing here checks the name or URL, so whatever the
    // dialog holds goes straight to addServer.
    if (dialog.showAndGet()) {
      DockerServerRuntimesManager.getInstance().addServer(dialog.name, dialog.engineUrl)
    }
  }
}
