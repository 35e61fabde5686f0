package com.intellij.docker.splitApi

import com.intellij.platform.project.ProjectId
import com.intellij.platform.rpc.RemoteApiProviderService
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class RemoteApiCallTest {
  private val project = ProjectId("p")

  @AfterEach
  fun backend() {
    RemoteApiProviderService.unregister(DockerServerRuntimeRpc::class.java.name)
    RemoteApiProviderService.unregister(DockerDeferredRuntimeRpc::class.java.name)
  }

  @Test
  fun `a call reaches the registered implementation and brings back its result and its exception`() = runBlocking {
    val calls = mutableListOf<String>()
    RemoteApiProviderService.register("com.intellij.docker.splitApi.DockerServerRuntimeRpc", object : DockerServerRuntimeRpc {
      override suspend fun getServerRuntimeFlow(projectId: ProjectId): Flow<DockerServerRuntimeEventDto> = error("not called")
      override suspend fun getOrCreateConnection(projectId: ProjectId, serverId: String): Boolean {
        delay(10)
        calls += "${projectId.value}:$serverId"
        return serverId == "known"
      }
      override suspend fun getDockerServerRuntimeDisposalStatusFlow(serverId: String, projectId: ProjectId): Flow<Boolean> =
        flowOf(serverId == "s", projectId == project)
      override suspend fun connectToKnownDockerServers(projectId: ProjectId) {}
      override suspend fun connect(projectId: ProjectId, runtimeId: String) = throw IllegalStateException("no engine at $runtimeId")
      override suspend fun disconnect(projectId: ProjectId, runtimeId: String) {}
      override suspend fun editConfiguration(projectId: ProjectId, runtimeId: String) {}
      override suspend fun deleteConnection(projectId: ProjectId, runtimeId: String) {}
    })
    val rpc = DockerServerRuntimeRpc.getInstance()
    assertEquals(true, rpc.getOrCreateConnection(project, "known"))
    assertEquals(false, rpc.getOrCreateConnection(project, "other"))
    assertEquals(listOf("p:known", "p:other"), calls)
    // serverId comes first in this method only
    assertEquals(listOf(true, true), rpc.getDockerServerRuntimeDisposalStatusFlow("s", project).toList())
    assertEquals("no engine at r1", assertThrows<IllegalStateException> { runBlocking { rpc.connect(project, "r1") } }.message)
  }

  @Test
  fun `a stub that takes the handler with its continuation suspends and resumes through it`() = runBlocking {
    RemoteApiProviderService.register("com.intellij.docker.splitApi.DockerDeferredRuntimeRpc", object : DockerDeferredRuntimeRpc {
      override suspend fun stop(runtimeId: String, projectId: ProjectId) = throw IllegalStateException("$runtimeId is done")
      override suspend fun getStatusFlow(runtimeId: String, parentServerRuntimeId: String, projectId: ProjectId): Flow<DockerStatusDto> =
        error("not called")
      override suspend fun getJobStatusFlow(runtimeId: String, projectId: ProjectId): Flow<DockerJobStatusDto> {
        delay(10)
        return flowOf(DockerJobStatusDto(isActive = runtimeId == "d1", isCompleted = false, isCancelled = false, completionCause = null))
      }
    })
    val rpc = DockerDeferredRuntimeRpc.getInstance()
    assertEquals(listOf(true), rpc.getJobStatusFlow("d1", project).toList().map { it.isActive })
    assertEquals("d1 is done", assertThrows<IllegalStateException> { runBlocking { rpc.stop("d1", project) } }.message)
  }
}
