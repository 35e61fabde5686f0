package com.intellij.docker.runtimes

import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerStatus
import com.intellij.docker.DockerTransitionStatus
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.splitApi.DockerDeferredRuntimeDto
import com.intellij.docker.splitApi.DockerJobStatusDto
import com.intellij.docker.splitApi.DockerRuntimeDto
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.MutableStateFlow
import org.jetbrains.annotations.ApiStatus

/**
 * The promise of a runtime that a deployer makes: its node stands under the server while [job]
 * runs, with the job's status; the deployer prints its progress to [pipe].
 */
@ApiStatus.Internal
class DockerDeferredRuntime<T : DockerRuntime>(val name: String) : DockerRuntime() {
  val pipe: DockerTerminalPipe = DockerTerminalPipe(System.out)
  val jobStatus: MutableStateFlow<DockerJobStatusDto> = MutableStateFlow(DockerJobStatusDto(true, false, false, null))
  lateinit var job: Deferred<T>
    private set

  init {
    status.value = DockerTransitionStatus.STARTING
  }

  /** Runs [job]; when it ends, a stop or a failure shows on the node. */
  internal fun start(job: Deferred<T>) {
    this.job = job
    job.invokeOnCompletion { cause ->
      jobStatus.value = DockerJobStatusDto(false, true, cause is CancellationException, cause?.message)
      if (cause is CancellationException) status.value = DockerStatus.create(DockerIcons.SingleStoppedContainer, DockerBundle.messagePointer("DockerAgentDeploymentImpl.interrupted.by.user"))
      else if (cause != null) status.value = DockerStatus.create(DockerIcons.SingleStoppedContainer) { DockerBundle.message("DockerAgentDeploymentImpl.failed.to.deploy", name, cause.message) }
    }
  }

  override fun toDto(): DockerRuntimeDto = DockerDeferredRuntimeDto(id.toString(), name)
}
