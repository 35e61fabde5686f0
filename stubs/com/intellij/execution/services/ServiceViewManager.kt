// Stand-in for the IDE platform: the Services window of a project, as the Docker UI helpers call it; the
// window registers its implementation as a project service.
package com.intellij.execution.services

import com.intellij.openapi.project.Project

interface ServiceViewManager {
  fun select(service: Any, contributorClass: Class<*>, activate: Boolean, focus: Boolean)

  fun expand(service: Any, contributorClass: Class<*>)

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ServiceViewManager = project.getService(ServiceViewManager::class.java)
  }
}
