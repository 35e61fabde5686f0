package com.intellij.docker.view

import com.intellij.docker.splitApi.ContainersGroupDto
import com.intellij.docker.splitApi.DockerApplicationRuntimeDto
import com.intellij.docker.splitApi.DockerMainServiceViewContributorRpc
import com.intellij.docker.splitApi.DockerServerRuntimeDto
import com.intellij.docker.splitApi.DockerServerRuntimeEventDto
import com.intellij.docker.splitApi.DockerServerRuntimeRpc
import com.intellij.docker.splitApi.DockerServiceViewUiUpdatesRpc
import com.intellij.docker.splitApi.DockerStatusDto
import com.intellij.docker.splitApi.DockerUiUpdateRequestDto
import com.intellij.docker.splitApi.ImagesGroupDto
import com.intellij.execution.services.ServiceViewManager
import com.intellij.ide.rpc.ComponentDirectTransferId
import com.intellij.openapi.project.ProjectManager
import com.intellij.platform.project.ProjectId
import com.intellij.platform.rpc.RemoteApiProviderService
import java.util.UUID
import javax.swing.SwingUtilities
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** The Docker node of the Services window, driven by made-up backend events through the frontend of plugin.xml. */
class DockerServicesViewTest {
  private val serverEvents = MutableSharedFlow<DockerServerRuntimeEventDto>(replay = 100)
  private val uiRequests = MutableSharedFlow<DockerUiUpdateRequestDto>(replay = 100)

  @BeforeEach
  fun backend() {
    System.setProperty("docker.split.service.view.enabled", "true")
    RemoteApiProviderService.register(DockerMainServiceViewContributorRpc::class.java.name, object : DockerMainServiceViewContributorRpc {
      override suspend fun addDefaultServerAfterServiceViewOpeningIfNeeded() {}
      override suspend fun connectToKnownDockerServers(projectId: ProjectId) {}
    })
    RemoteApiProviderService.register(DockerServerRuntimeRpc::class.java.name, object : DockerServerRuntimeRpc {
      override suspend fun getServerRuntimeFlow(projectId: ProjectId): Flow<DockerServerRuntimeEventDto> = serverEvents
      override suspend fun getOrCreateConnection(projectId: ProjectId, serverId: String) = true
      override suspend fun getDockerServerRuntimeDisposalStatusFlow(serverId: String, projectId: ProjectId) = flowOf(false)
      override suspend fun connectToKnownDockerServers(projectId: ProjectId) {}
      override suspend fun connect(projectId: ProjectId, runtimeId: String) {}
      override suspend fun disconnect(projectId: ProjectId, runtimeId: String) {}
      override suspend fun editConfiguration(projectId: ProjectId, runtimeId: String) {}
      override suspend fun deleteConnection(projectId: ProjectId, runtimeId: String) {}
    })
    RemoteApiProviderService.register(DockerServiceViewUiUpdatesRpc::class.java.name, object : DockerServiceViewUiUpdatesRpc {
      override suspend fun getRuntimeStatusFlow(runtimeId: String, projectId: ProjectId): Flow<DockerStatusDto> = emptyFlow()
      override suspend fun getUiRequestsFlow(projectId: ProjectId): Flow<DockerUiUpdateRequestDto> = uiRequests
      override suspend fun getDetailsPresentation(runtimeId: String, projectId: ProjectId): ComponentDirectTransferId? = null
      override suspend fun disposeDetailsPresentation(runtimeId: String, projectId: ProjectId) {}
      override suspend fun deleteRuntimes(runtimeIds: List<String>, projectId: ProjectId) {}
    })
  }

  private val view = ServiceViewManager.getInstance(ProjectManager.getInstance().openProject("view-test", "/tmp/" + UUID.randomUUID()))

  /** The tree's rows as indented text, once they equal [expected] (the events arrive asynchronously). */
  private fun assertTree(expected: String) {
    var actual = ""
    repeat(100) {
      SwingUtilities.invokeAndWait {
        view.rebuild()
        actual = view.nodes().joinToString("\n") { "  ".repeat(it.level - 1) + it }
      }
      if (actual == expected) return
      Thread.sleep(50)
    }
    assertEquals(expected, actual)
  }

  private fun server(id: UUID, name: String) = DockerServerRuntimeDto(id.toString(), name)

  @Test
  fun `server events add, rename and remove server nodes, sorted naturally`() = runBlocking {
    val (a, b, c) = List(3) { UUID.randomUUID() }
    SwingUtilities.invokeAndWait { view.showServices() }
    assertTree("Docker")
    assertEquals(listOf("Connect to Docker"), view.suggestions.components.map { (it as javax.swing.JButton).text.replace(Regex("<[^>]*>"), "") })
    serverEvents.emit(DockerServerRuntimeEventDto.RuntimeAdded(server(a, "docker10")))
    serverEvents.emit(DockerServerRuntimeEventDto.RuntimeAdded(server(b, "docker2")))
    serverEvents.emit(DockerServerRuntimeEventDto.RuntimeAdded(server(c, "colima")))
    assertTree("Docker\n  colima\n  docker2\n  docker10")
    assertEquals(0, view.suggestions.componentCount)
    serverEvents.emit(DockerServerRuntimeEventDto.RuntimeChanged(server(c, "podman")))
    serverEvents.emit(DockerServerRuntimeEventDto.RuntimeRemoved(server(b, "docker2")))
    assertTree("Docker\n  docker10\n  podman")
  }

  @Test
  fun `children requests fill a server node and replace what it had`() = runBlocking {
    val server = UUID.randomUUID()
    val containers = UUID.randomUUID().toString()
    serverEvents.emit(DockerServerRuntimeEventDto.RuntimeAdded(server(server, "Docker")))
    assertTree("Docker\n  Docker")
    uiRequests.emit(DockerUiUpdateRequestDto.UpdateChildren(server.toString(), listOf(ContainersGroupDto(containers), ImagesGroupDto(UUID.randomUUID().toString()))))
    uiRequests.emit(DockerUiUpdateRequestDto.UpdateChildren(containers, listOf(DockerApplicationRuntimeDto(UUID.randomUUID().toString(), "web"))))
    assertTree("Docker\n  Docker\n    Containers\n      web\n    Images")
    uiRequests.emit(DockerUiUpdateRequestDto.UpdateChildren(server.toString(), listOf(ContainersGroupDto(containers))))
    assertTree("Docker\n  Docker\n    Containers\n      web")
  }
}
