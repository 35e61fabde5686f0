/*
 * Turns a deployment task into a Docker agent deployment config, runs it on the agent while
 * streaming colored progress to the promise's pipe, and wraps the outcome as a container or image
 * runtime. The task can name a Dockerfile, an image, or an artifact file. deploy first calls
 * createDeploymentConfig, which picks the source type and file, builds a live config view over the
 * task configuration, and lets an applicable DeploymentConfigTransformer service replace that
 * config. Configuration problems throw ServerRuntimeException before anything is printed, while
 * agent failures are printed in red and then rethrown.
 */
package com.intellij.docker.runtimes.deploy

import com.intellij.docker.DockerAgentPathMapperImpl
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.getSourceFile
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerAgentSourceType
import com.intellij.docker.agent.progress.TtySink.Colors.BLUE
import com.intellij.docker.agent.progress.TtySink.Colors.GREEN
import com.intellij.docker.agent.progress.TtySink.Colors.RED
import com.intellij.docker.debug.DeploymentConfigTransformer
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.docker.deploymentSource.DockerImageDeploymentSourceType
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerDeferredRuntime
import com.intellij.docker.runtimes.DockerImageRuntimeImpl
import com.intellij.docker.runtimes.DockerPhysicalRuntime
import com.intellij.docker.runtimes.DockerRuntimeContext
import com.intellij.docker.runtimes.DockerRuntimeNavigatable
import com.intellij.docker.runtimes.DockerRuntimeVirtualFileNavigatable
import com.intellij.openapi.components.serviceOrNull
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentTaskImpl
import com.intellij.remoteServer.runtime.deployment.DeploymentTask
import com.intellij.remoteServer.util.ServerRuntimeException
import com.intellij.util.execution.ParametersListUtil
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls
import java.io.File
import java.util.concurrent.CancellationException

class DockerContainerOrImageDeployer @Throws(ServerRuntimeException::class) constructor(private val context: DockerRuntimeContext,
                                                                                       private val task: DeploymentTask<DockerDeploymentConfiguration>) : DockerDeployer<DockerPhysicalRuntime<*>> {
  override suspend fun deploy(promise: DockerDeferredRuntime<DockerPhysicalRuntime<*>>,
                              displayName: @Nls String): DockerPhysicalRuntime<*> {
    val dockerAgentDeploymentConfig = createDeploymentConfig()
    val agentDeployment = context.agent.createDeployment(dockerAgentDeploymentConfig,
                                                         DockerAgentPathMapperImpl(task.project, context.serverConfiguration))
    val pipe = promise.pipe
    val console = pipe.asTtySink()
    console.coloredTtyPrintln(DockerBundle.message("DockerAgentDeploymentImpl.deploying", displayName), BLUE)
    // runCatching also captures CancellationException, so every failure is reported on the console
    // before getOrThrow rethrows it below.
    val deploymentResult = runCatching {
      // Installs the pipe as a coroutine context element for the whole deployOnAgent call.
      withContext(pipe) {
        agentDeployment.deployOnAgent()
      }
    }
    // Line endings are normalized for the terminal: "a\r\nb" and "a\nb" both become "a\r\nb". A
    // null message falls back to "Unknown error".
    deploymentResult.exceptionOrNull()?.let { e ->
      val msg = when (e) {
        is CancellationException -> DockerBundle.message("DockerAgentDeploymentImpl.interrupted.by.user")
        else -> e.message?.replace("\r", "")?.replace("\n", "\r\n") ?: "Unknown error"
      }
      console.coloredTtyPrint(DockerBundle.message("DockerAgentDeploymentImpl.failed.to.deploy", displayName, msg), RED)
    }
    // Rethrows any captured failure after the red message, so the green line is printed only on
    // success.
    val agentResult = deploymentResult.getOrThrow().also {
      console.coloredTtyPrintln(DockerBundle.message("DockerAgentDeploymentImpl.deployed.successfully", displayName), GREEN)
    }
    // A created container takes precedence over an image, and a result with neither raises
    // IllegalStateException.
    return agentResult.createdAgentContainer?.let {
      DockerApplicationRuntime(context, it, task.project)
    } ?: agentResult.agentImage?.let {
      DockerImageRuntimeImpl(context, it, task.project)
    } ?: error("deploy reported success without created container nor image")
  }

  private suspend fun createDeploymentConfig(): DockerAgentDeploymentConfig {
    val agentSourceType: DockerAgentSourceType
    val sourceFile: File?
    val source = task.source
    when (source.type) {
      is DockerFileDeploymentSourceType -> {
        agentSourceType = DockerAgentSourceType.FILE
        // The blank check runs before the lookup, so an unset path and an unresolvable path
        // produce different messages.
        if (task.configuration.sourceFilePath.isNullOrBlank())
          throw ServerRuntimeException("Dockerfile not specified")
        sourceFile = getSourceFile(task.project, task.configuration)
                     ?: throw ServerRuntimeException("Dockerfile cannot be found at ${task.configuration.sourceFilePath}")
      }
      is DockerImageDeploymentSourceType -> {
        agentSourceType = DockerAgentSourceType.IMAGE
        sourceFile = null
      }
      else -> {
        // Any other source type is deployed as FILE using the source's own file.
        agentSourceType = DockerAgentSourceType.FILE
        sourceFile = source.file ?: throw ServerRuntimeException("Artifact file not found")
      }
    }
    val dockerAgentDeploymentConfig: DockerAgentDeploymentConfig =
      dockerAgentDeploymentConfig(sourceFile, task.configuration, agentSourceType)
    // The transformer is consulted only for DeploymentTaskImpl tasks. If the service is absent,
    // not applicable, or returns null, the untransformed config is used.
    if (task is DeploymentTaskImpl<*>) {
      return serviceOrNull<DeploymentConfigTransformer>()
               ?.takeIf { it.isApplicable(task) }
               ?.transformConfig(dockerAgentDeploymentConfig, task)
             ?: dockerAgentDeploymentConfig
    }
    return dockerAgentDeploymentConfig
  }

  /**
   * The lambda resolves the source file only when navigation is requested, and yields null if the
   * file is missing or not found in the local file system.
   */
  internal fun computeRuntimeNavigatable(): DockerRuntimeNavigatable = DockerRuntimeVirtualFileNavigatable(task.project) {
    getSourceFile(task.project, task.configuration)?.let { LocalFileSystem.getInstance().findFileByIoFile(it) }
  }

  /**
   * Getters read the configuration on every call rather than snapshotting it, so entrypoint and
   * command are re-parsed each time.
   */
  private fun dockerAgentDeploymentConfig(sourceFile: File?,
                                          configuration: DockerDeploymentConfiguration,
                                          agentSourceType: DockerAgentSourceType): DockerAgentDeploymentConfig = object : DockerAgentDeploymentConfig {
    override fun getSourceType() = agentSourceType
    override fun getFile() = sourceFile
    override fun getImageTag() = configuration.imageTag
    override fun getContainerName() = configuration.containerName
    override fun getEntrypoint() = configuration.entrypoint.parseToCommandLine()
    override fun getCommand() = configuration.command.parseToCommandLine()
    override fun getBindMounts() = configuration.bindMounts.toTypedArrayOrNull()
    override fun getProjectName() = task.project.name
  }

  companion object {
    // Blank or missing command lines are treated as absent
    private fun String?.parseToCommandLine() = takeIf { !it.isNullOrBlank() }?.let { ParametersListUtil.parseToArray(it) }
    /**
     * Empty collections map to null instead of an empty array, so an absent value and an empty one
     * are reported the same way.
     */
    private inline fun <reified T> Collection<T>.toTypedArrayOrNull() = takeIf { it.isNotEmpty() }?.toTypedArray()
  }
}
