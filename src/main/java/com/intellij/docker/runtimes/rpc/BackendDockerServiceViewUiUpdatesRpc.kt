package com.intellij.docker.runtimes.rpc

import com.intellij.docker.runtimes.DockerServerRuntimesManager
import com.intellij.docker.splitApi.DockerServiceViewUiUpdatesRpc
import com.intellij.docker.splitApi.DockerStatusDto
import com.intellij.docker.splitApi.DockerUiUpdateRequestDto
import com.intellij.docker.splitApi.convertDockerStatusToDto
import com.intellij.ide.rpc.ComponentDirectTransferId
import com.intellij.platform.project.ProjectId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map

internal class BackendDockerServiceViewUiUpdatesRpc : DockerServiceViewUiUpdatesRpc {
  private val manager: DockerServerRuntimesManager
    get() = DockerServerRuntimesManager.getInstance()

  override suspend fun getRuntimeStatusFlow(runtimeId: String, projectId: ProjectId): Flow<DockerStatusDto> =
    manager.statusFlow(runtimeId)?.map(::convertDockerStatusToDto) ?: emptyFlow()

  override suspend fun getUiRequestsFlow(projectId: ProjectId): Flow<DockerUiUpdateRequestDto> = manager.uiRequests

  override suspend fun getDetailsPresentation(runtimeId: String, projectId: ProjectId): ComponentDirectTransferId? = null

  override suspend fun disposeDetailsPresentation(runtimeId: String, projectId: ProjectId) {}

  override suspend fun deleteRuntimes(runtimeIds: List<String>, projectId: ProjectId) {
    TODO("issue 5")
  }
}
