// The host's part of a deployment: the IDE's remote-server runner hands the Docker connection a
// deployment task made from a Docker run configuration, with the Services window open. The arguments
// stand for that run configuration:
//   image IMAGE [CONTAINER]              runs the image as a container
//   dockerfile PATH [TAG [CONTAINER]]    builds the Dockerfile (PATH from the working directory) and runs the image
package com.intellij.docker.example

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerServerStatus
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.docker.deploymentSource.DockerImageDeploymentSourceType
import com.intellij.docker.runtimes.DockerRuntimeContext
import com.intellij.docker.runtimes.DockerServerRuntimesManager
import com.intellij.docker.runtimes.deploy.DockerContainerOrImageDeployer
import com.intellij.execution.services.ServiceViewManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.remoteServer.configuration.deployment.DeploymentSource
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentTaskImpl
import java.io.File
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

fun runDeployment(args: List<String>) {
  val project = ProjectManager.getInstance().openProject("example", Path.of("").toAbsolutePath().toString())
  SwingUtilities.invokeLater { ServiceViewManager.getInstance(project).showServices() }
  // The window adds the default connection and connects it; the runner deploys once it is connected.
  val manager = DockerServerRuntimesManager.getInstance()
  val server = runBlocking {
    withTimeout(60_000) {
      while (manager.servers.firstOrNull()?.status?.value != DockerServerStatus.Connected) delay(100)
      manager.servers.first()
    }
  }
  val (sourceType, configuration) = when (args[0]) {
    "image" -> DockerImageDeploymentSourceType() to DockerDeploymentConfiguration(imageTag = args[1], containerName = args.getOrNull(2))
    else -> DockerFileDeploymentSourceType() to DockerDeploymentConfiguration(sourceFilePath = args[1], imageTag = args.getOrNull(2), containerName = args.getOrNull(3))
  }
  val source = object : DeploymentSource {
    override val type = sourceType
    override val file: File? = null
  }
  val deployment = manager.deploy(server, DockerContainerOrImageDeployer(DockerRuntimeContext(server), DeploymentTaskImpl(source, configuration, project)), args[1])
  // The runner reports a failed outcome, such as a Dockerfile that cannot be found; a stop is not a failure.
  deployment.job.invokeOnCompletion { if (it != null && it !is CancellationException) System.err.println(it.message) }
}
