/*
 * Groups toggle actions that filter the Docker service tree by stopped containers, dev containers
 * and untagged images. Each toggle reads and writes one flag on the shared tree filter obtained
 * from DockerModelProxyRegistry. A checked toggle means those items are shown, which is the
 * inverse of the stored hidden flag. After each change, resetDockerServiceViewContributor is
 * called for the event's project. The group appears only when the Docker main contributor is among
 * the service view's contributors.
 */
package com.intellij.docker.action

import com.intellij.docker.splitApi.DockerModelProxyRegistry
import com.intellij.docker.view.DockerMainServiceViewContributor
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CheckedActionGroup
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.project.DumbAware

class DockerFilterActionGroup : DefaultActionGroup(), CheckedActionGroup, DumbAware {
  override fun update(e: AnActionEvent) {
    // A null contributor list, an empty one, or one without a DockerMainServiceViewContributor
    // leaves the group hidden.
    val contributors = e.getData(ServiceViewActionUtils.CONTRIBUTORS_KEY)

    if (contributors != null) {
      for (contributor in contributors) {
        if (contributor is DockerMainServiceViewContributor) {
          // The first Docker main contributor found is enough; the loop stops there.
          e.presentation.setEnabledAndVisible(true)
          return
        }
      }
    }
    e.presentation.setEnabledAndVisible(false)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  class FilterStoppedContainersAction : ToggleAction(), DumbAware {
    /**
     * Checked means stopped containers are shown, so a stored hidden=true gives false here.
     */
    override fun isSelected(e: AnActionEvent) = !DockerModelProxyRegistry.getTreeFilterInstance().areStoppedContainersHidden()

    override fun setSelected(e: AnActionEvent, state: Boolean) {
      // The value is negated because the stored flag means hidden: checking the item (state true)
      // stores hidden=false.
      DockerModelProxyRegistry.getTreeFilterInstance().setStoppedContainersHidden(!state)
      val project = e.project
      // Without a project the filter flag still changes, but the contributor is not reset.
      if (project != null) {
        resetDockerServiceViewContributor(project)
      }
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
    }
  }

  class FilterDevcontainersAction : ToggleAction(), DumbAware {
    override fun isSelected(e: AnActionEvent) = !DockerModelProxyRegistry.getTreeFilterInstance().areDevcontainersNodeHidden()

    override fun setSelected(e: AnActionEvent, state: Boolean) {
      // The same inversion applies: state true stores devcontainers hidden=false.
      DockerModelProxyRegistry.getTreeFilterInstance().setDevcontainersNodeHidden(!state)
      val project = e.project
      if (project != null) {
        resetDockerServiceViewContributor(project)
      }
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
    }
  }


  class FilterUntaggedImagesAction : ToggleAction(), DumbAware {
    override fun isSelected(e: AnActionEvent) = !DockerModelProxyRegistry.getTreeFilterInstance().areUntaggedImagesHidden()

    override fun setSelected(e: AnActionEvent, state: Boolean) {
      // Unchecking (state false) stores untagged images hidden=true.
      DockerModelProxyRegistry.getTreeFilterInstance().setUntaggedImagesHidden(!state)
      val project = e.project
      if (project != null) {
        resetDockerServiceViewContributor(project)
      }
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
    }
  }
}
