package com.intellij.docker.splitApi

import com.intellij.docker.shouldEnableSplitDockerServiceView
import com.intellij.docker.view.DockerTreeFilterInterface
import com.intellij.openapi.components.service
import com.intellij.platform.project.ProjectId
import com.intellij.platform.project.findProjectOrNull
import org.jetbrains.annotations.ApiStatus

/**
 * The frontend's registry: the models are the frontend proxies that talk to the backend over RPC.
 * Enabled when the split Docker service view is.
 */
@ApiStatus.Internal
class FrontendDockerModelProxyRegistry : DockerModelProxyRegistry {
  override fun isEnabled(): Boolean = shouldEnableSplitDockerServiceView()

  override fun getTreeFilter(): DockerTreeFilterInterface = service<FrontendDockerTreeFilter>()

  override fun getRuntimesManager(projectId: ProjectId): DockerServerRuntimesManagerInterface? =
    projectId.findProjectOrNull()?.let { FrontendDockerServerRuntimesManager.getInstance(it) }
}
