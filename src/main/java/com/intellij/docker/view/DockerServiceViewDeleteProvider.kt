/*
 * Handles delete in the Services view. When the selection holds Docker runtime presentations,
 * their unique ids and the project id go to an RPC call launched in a coroutine; otherwise the
 * platform's default delete provider does the work. Deletion is offered if the default provider
 * allows it or if every selected Docker runtime passes canDeleteRuntime.
 */
package com.intellij.docker.view

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.runtimes.presentation.ComposeApplicationRuntimePresentationInterface
import com.intellij.docker.runtimes.presentation.DockerNetworkRuntimePresentationInterface
import com.intellij.docker.runtimes.presentation.api.DockerGroupRuntimePresentationInterface
import com.intellij.docker.runtimes.presentation.api.DockerRuntimePresentationInterface
import com.intellij.docker.splitApi.DockerServiceViewUiUpdatesRpc
import com.intellij.execution.services.ServiceViewDefaultDeleteProvider
import com.intellij.ide.DeleteProvider
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.platform.project.projectId
import com.intellij.util.containers.nullize

class DockerServiceViewDeleteProvider : DeleteProvider {

  /**
   * Enablement checks run on a background thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun deleteElement(dataContext: DataContext) {
    // Without a project in the context nothing is deleted.
    val project = dataContext.getData(PlatformDataKeys.PROJECT) ?: return
    val runtimes = getDockerRuntimes(dataContext)

    // Null means the selection held no Docker runtime, because nullize turns an empty list into
    // null.
    if (runtimes == null) {
      ServiceViewDefaultDeleteProvider.getInstance().deleteElement(dataContext)
      return
    }

    // The RPC runs in a coroutine, so deleteElement returns before the deletion finishes.
    DockerMainCoroutineScopeHolder.getInstance().launch {
      DockerServiceViewUiUpdatesRpc.getInstance()
        .deleteRuntimes(runtimes.map { it.uniqueId.toString() }, project.projectId())
    }
  }

  override fun canDeleteElement(dataContext: DataContext): Boolean {
    // The == true turns a null result (no Docker runtimes) into false; for example, a predefined
    // network plus a container fails the all check and leaves the answer to the default provider.
    return ServiceViewDefaultDeleteProvider.getInstance().canDeleteElement(dataContext) || getDockerRuntimes(dataContext)?.all {
      canDeleteRuntime(it)
    } == true
  }

  companion object {

    /**
     * Networks can be deleted unless predefined, group and compose application nodes never, and
     * every other runtime always.
     */
    private fun canDeleteRuntime(runtime: DockerRuntimePresentationInterface): Boolean = when (runtime) {
      is DockerNetworkRuntimePresentationInterface -> !runtime.isPredefined
      is DockerGroupRuntimePresentationInterface -> false
      is ComposeApplicationRuntimePresentationInterface -> false
      else -> true
    }

    private fun getDockerRuntimes(dataContext: DataContext): List<DockerRuntimePresentationInterface>? {
      // Items that are not Docker runtimes are dropped, so in a mixed selection only the Docker
      // runtimes are sent for deletion.
      return dataContext.getData(PlatformCoreDataKeys.SELECTED_ITEMS)?.filterIsInstance<DockerRuntimePresentationInterface>()?.nullize()
    }

  }

}
