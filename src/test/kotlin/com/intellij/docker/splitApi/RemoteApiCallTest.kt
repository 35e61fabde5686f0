/*
 * Registers a DockerDeferredRuntimeRpc implementation with RemoteApiProviderService under the
 * interface's class name. It then calls its suspending methods through getInstance, expecting
 * returned flows and thrown exceptions to reach the caller. The registration is removed after each
 * test.
 */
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
    RemoteApiProviderService.unregister(DockerDeferredRuntimeRpc::class.java.name)
  }

  @Test
  fun `a stub that takes the handler with its continuation suspends and resumes through it`() = runBlocking {
    RemoteApiProviderService.register("com.intellij.docker.splitApi.DockerDeferredRuntimeRpc", object : DockerDeferredRuntimeRpc {
      override suspend fun stop(runtimeId: String, projectId: ProjectId) = throw IllegalStateException("$runtimeId is done")
      override suspend fun getStatusFlow(runtimeId: String, parentServerRuntimeId: String, projectId: ProjectId): Flow<DockerStatusDto> =
        error("not called")
      override suspend fun getJobStatusFlow(runtimeId: String, projectId: ProjectId): Flow<DockerJobStatusDto> {
        // Suspends before returning, so the result only arrives once the call resumes.
        delay(10)
        return flowOf(DockerJobStatusDto(isActive = runtimeId == "d1", isCompleted = false, isCancelled = false, completionCause = null))
      }
    })
    val rpc = DockerDeferredRuntimeRpc.getInstance()
    // isActive is true only for runtime id d1, so the single emitted status maps to true.
    assertEquals(listOf(true), rpc.getJobStatusFlow("d1", project).toList().map { it.isActive })
    // The exception thrown in the stub's stop reaches the caller with its message intact, here d1
    // is done.
    assertEquals("d1 is done", assertThrows<IllegalStateException> { runBlocking { rpc.stop("d1", project) } }.message)
  }
}
