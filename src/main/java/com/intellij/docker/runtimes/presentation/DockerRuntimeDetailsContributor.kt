/*
 * Gives a Docker runtime's service-view node a details panel that is bound to its data only while
 * the node is selected.
 */
package com.intellij.docker.runtimes.presentation

import com.intellij.docker.view.DockerRuntimeServiceViewContributor
import javax.swing.JComponent

class DockerRuntimeDetailsContributor(presentation: DockerRuntimePresentation
) : DockerRuntimeServiceViewContributor(presentation) {
  /**
   * Lazily created, so no panel exists until one of the methods below first touches it.
   */
  private val component: DockerDetailsPresentation by lazy {
    DockerDetailsPresentation(presentation.backendRequestsScope, presentation.uniqueId, presentation.project)
  }

  override fun getComponent(): JComponent = component

  override fun onNodeSelected() {
    component.bind()
  }

  override fun onNodeUnselected() {
    component.unbind()
  }
}
