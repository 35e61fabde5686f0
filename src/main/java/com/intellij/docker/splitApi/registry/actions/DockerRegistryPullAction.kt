/*
 * Service-view action that pulls a selected registry repository or tag. Update picks the
 * repository or tag text and hides the action on other nodes. It enables the action only when the
 * instance flag myEnable is true and at least one Docker server is counted. actionPerformed clears
 * that flag while the API pull call runs in a coroutine, then sets it back.
 */
package com.intellij.docker.splitApi.registry.actions

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.node.presentation.DockerRegistryPresentationInterface
import com.intellij.docker.registry.node.presentation.DockerRegistryRepositoryInterface
import com.intellij.docker.registry.node.presentation.DockerRegistryTagInterface
import com.intellij.docker.registry.node.presentation.getNodeId
import com.intellij.docker.registry.node.presentation.getRegistryId
import com.intellij.docker.splitApi.registry.DockerRegistryApi
import com.intellij.docker.splitApi.registry.DockerRegistryManagerProxy
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.platform.project.projectId
import kotlinx.coroutines.launch

class DockerRegistryPullAction : DumbAwareAction(DockerBundle.messagePointer("action.Docker.RemoteServers.PullImage.text")), ActionRemoteBehaviorSpecification.FrontendOtherwiseBackend {
  override fun update(e: AnActionEvent) {
    // With no registry node as target the presentation is left unchanged, keeping the constructor
    // text and default state.
    val target = ServiceViewActionUtils.getTarget(e, DockerRegistryPresentationInterface::class.java) ?: return
    if (target is DockerRegistryRepositoryInterface) {
      e.presentation.text = DockerBundle.message("DockerRegistryServiceViewContributor.pull.repository.action")
      e.presentation.description = DockerBundle.message("DockerRegistryServiceViewContributor.pull.repository.action.description")
    }
    else if (target is DockerRegistryTagInterface) {
      e.presentation.text = DockerBundle.message("action.Docker.RemoteServers.PullImage.text")
      e.presentation.description = DockerBundle.message("action.Docker.RemoteServers.PullImage.description")
    }
    else { // nodes other than repositories and tags hide the action
      e.presentation.setEnabledAndVisible(false)

      return
    }

    // For example, with no pull running but zero Docker servers counted, the node shows the action
    // disabled; with two servers and myEnable true, it is enabled.
    e.presentation.setEnabled(myEnable && DockerRegistryManagerProxy.getInstance().getRegistryActionUtils().getDockerServersCount() != 0)
  }

  // false while a pull started by this action is running
  @Volatile
  private var myEnable = true

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val projectId = project.projectId() ?: return
    // The node's own id and its registry id are both passed, so the API can tell which repository
    // or tag under which registry to pull.
    val node = ServiceViewActionUtils.getTarget(e, DockerRegistryPresentationInterface::class.java) ?: return

    // The flag lives on the action instance, so while a pull launched here runs, the action is
    // disabled for every node. The finally block restores it even when the pull throws or the
    // coroutine is cancelled.
    DockerMainCoroutineScopeHolder.getInstance().launch {
      try {
        myEnable = false
        DockerRegistryApi.getInstance().pullActionPerformed(projectId, node.getNodeId(), node.getRegistryId())
      }
      finally {
        myEnable = true
      }
    }
  }
}
