// Stand-in for the IDE platform: progress helpers run their block; a background task's title shows in
// the Services window's status line while it runs.
package com.intellij.platform.ide.progress

import com.intellij.execution.services.ServiceViewManager
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking

suspend fun <T> withBackgroundProgress(project: Project, title: String, action: suspend CoroutineScope.() -> T): T {
  val status = project.getServiceIfCreated(ServiceViewManager::class.java)
  status?.setStatus(title)
  try {
    return coroutineScope(action)
  }
  finally {
    status?.setStatus(null, title)
  }
}

suspend fun <T> withBackgroundProgress(project: Project, title: String, cancellable: Boolean, action: suspend CoroutineScope.() -> T): T =
  withBackgroundProgress(project, title, action)

fun <T> runWithModalProgressBlocking(project: Project, title: String, action: suspend CoroutineScope.() -> T): T = runBlocking(block = action)
