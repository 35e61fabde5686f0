// Stand-in for the IDE platform: an open project, with a name, a base directory, an id, its services
// and its message bus.
package com.intellij.openapi.project

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.util.Disposer
import com.intellij.platform.project.ProjectId
import com.intellij.platform.util.coroutines.childScope
import java.util.concurrent.CopyOnWriteArrayList

class Project(val name: String, val basePath: String) :
  ComponentManager(ApplicationManager.getApplication().coroutineScope.childScope("Project $name"), "project") {
  val id: ProjectId = ProjectId(name + "@" + basePath)

  /** A project opened here is a real one, never the template of new projects. */
  val isDefault: Boolean
    get() = false

  val isDisposed: Boolean
    get() = this !in ProjectManager.openProjects

  override fun dispose() {
    ProjectManager.openProjects.remove(this)
    super.dispose()
  }
}

object ProjectManager {
  @JvmStatic
  fun getInstance(): ProjectManager = this

  val openProjects = CopyOnWriteArrayList<Project>()

  /** Opens a project: it gets its id and the application's project listeners from plugin.xml. */
  fun openProject(name: String, basePath: String): Project =
    Project(name, basePath).also {
      openProjects += it
      Disposer.register(ApplicationManager.getApplication(), it)
      it.messageBus.subscribeListeners("projectListeners")
    }
}
