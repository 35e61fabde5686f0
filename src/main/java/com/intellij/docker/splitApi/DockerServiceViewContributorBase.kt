package com.intellij.docker.splitApi

import com.intellij.docker.runtimes.FrontendDockerRuntimeRegistry
import com.intellij.docker.view.getTabManagerOrNull
import com.intellij.openapi.project.ProjectManager
import com.intellij.util.concurrency.annotations.RequiresEdt

/**
 * Base of the Docker service view contributors; its companion refreshes the details tabs of every
 * Docker node in every open project.
 */
internal abstract class DockerServiceViewContributorBase {
  companion object {
    @RequiresEdt
    fun updateTabs() {
      for (project in ProjectManager.getInstance().openProjects) {
        FrontendDockerRuntimeRegistry.getInstance(project).allRuntimes.forEach { it.getTabManagerOrNull()?.refreshTabs() }
      }
    }
  }
}
