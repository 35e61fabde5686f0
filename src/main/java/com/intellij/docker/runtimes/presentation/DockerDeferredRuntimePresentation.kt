/*
 * Mirrors a deferred Docker runtime held by the backend. Construction starts collecting the
 * runtime's job-status flow into a cached field. isActive reads that cache, and stop is sent to
 * the backend without waiting.
 */
package com.intellij.docker.runtimes.presentation

import com.intellij.docker.splitApi.DockerDeferredRuntimeRpc
import com.intellij.docker.splitApi.DockerJobStatusDto
import com.intellij.openapi.project.Project
import com.intellij.platform.project.projectId
import fleet.rpc.client.durable
import java.util.UUID
import java.util.function.Supplier
import kotlinx.coroutines.launch

class DockerDeferredRuntimePresentation(override val uniqueId: UUID,
                                        override val presentableName: String,
                                        override val project: Project
) : DockerRuntimePresentation(), DockerDeferredRuntimePresentationInterface {

  /**
   * Volatile because the collector coroutine writes it while isActive may read it from any thread.
   * This default holds until the first emission arrives.
   */
  @Volatile
  internal var jobStatus = DockerJobStatusDto(true, false, false, null)

  override val title: Supplier<String>
    get() {
      throw NotImplementedError()
    }

  init {
    // Keeps jobStatus in sync with the job status reported by the backend.
    backendRequestsScope.launch {
      durable {
        DockerDeferredRuntimeRpc.getInstance().getJobStatusFlow(uniqueId.toString(), project.projectId())
          .collect(JobStatusCollector(this@DockerDeferredRuntimePresentation))
      }
    }
  }

  override fun isActive(): Boolean {
    return jobStatus.isActive
  }

  /**
   * Returns at once. Only the status flow, and not this call, can later change what isActive
   * reports.
   */
  override fun stop() {
    backendRequestsScope.launch {
      DockerDeferredRuntimeRpc.getInstance().stop(uniqueId.toString(), project.projectId())
    }
  }

}
