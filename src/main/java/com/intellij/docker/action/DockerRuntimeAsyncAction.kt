/*
 * Base class for Docker actions whose work is a suspend function. The final actionPerformed
 * launches a coroutine in the Docker main scope and wraps it in background progress titled with
 * the action's text. It then calls the subclass's suspend actionPerformed on the UI thread.
 */
package com.intellij.docker.action

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsActions
import com.intellij.platform.ide.progress.withBackgroundProgress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class DockerRuntimeAsyncAction : DumbAwareAction {
  constructor()

  constructor(@NlsActions.ActionText title: String) : super(title)

  /**
   * Subclasses implement this version; it is always entered on the EDT with a non-null project.
   */
  abstract suspend fun actionPerformed(e: AnActionEvent, project: Project)

  final override fun actionPerformed(e: AnActionEvent) {
    // With no project there is nowhere to show progress, so the action is skipped.
    val project = e.project ?: return

    DockerMainCoroutineScopeHolder.getInstance().launch {
      // The title is read from the event's presentation text before the body runs.
      withBackgroundProgress(project, DockerBundle.message("DockerAsyncAction.progress.title", e.presentation.text)) {
        withContext(Dispatchers.EDT) {
          actionPerformed(e, project)
        }
      }
    }
  }
}
