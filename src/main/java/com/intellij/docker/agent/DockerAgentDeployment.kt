package com.intellij.docker.agent

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.command.BuildImageResultCallback
import com.github.dockerjava.api.model.Bind
import com.github.dockerjava.api.model.BuildResponseItem
import com.github.dockerjava.api.model.Container
import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.Image
import com.intellij.docker.DockerAgentPathMapperImpl
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

/** The image a deployment ran, and the container it created and started. */
class DockerAgentDeploymentResult(val agentImage: Image?, val createdAgentContainer: Container?)

/**
 * One deployment on the engine: builds the Dockerfile (the build's output goes to the terminal pipe of
 * the calling coroutine) or takes the image, then creates and starts a container from it.
 */
class DockerAgentDeployment(private val client: DockerClient,
                            private val config: DockerAgentDeploymentConfig,
                            private val pathMapper: DockerAgentPathMapperImpl) {
  suspend fun deployOnAgent(): DockerAgentDeploymentResult {
    val image = when (config.getSourceType()) {
      DockerAgentSourceType.FILE -> build()
      DockerAgentSourceType.IMAGE -> config.getImageTag()!!
    }
    return runInterruptible(Dispatchers.IO) {
      val imageId = client.inspectImageCmd(image).exec().id
      val created = client.createContainerCmd(config.getImageTag() ?: image).apply {
        config.getContainerName()?.let { withName(it) }
        config.getEntrypoint()?.let { withEntrypoint(*it) }
        config.getCommand()?.let { withCmd(*it) }
        config.getBindMounts()?.let { binds ->
          withHostConfig(HostConfig.newHostConfig().withBinds(binds.map { Bind(pathMapper.getDockerPath(it.path), it.volume, it.accessMode) }))
        }
      }.exec()
      client.startContainerCmd(created.id).exec()
      DockerAgentDeploymentResult(client.listImagesCmd().exec().firstOrNull { it.id == imageId },
                                  client.listContainersCmd().withShowAll(true).withIdFilter(listOf(created.id)).exec().firstOrNull())
    }
  }

  /** Builds the Dockerfile in its folder under the image tag; a stop closes the build. */
  private suspend fun build(): String {
    val sink = coroutineContext[DockerTerminalPipe]?.asTtySink()
    val file = config.getFile()!!
    val callback = client.buildImageCmd().withDockerfile(file).withBaseDirectory(file.parentFile)
      .apply { config.getImageTag()?.let { withTags(setOf(it)) } }
      .exec(object : BuildImageResultCallback() {
        override fun onNext(item: BuildResponseItem) {
          item.stream?.let { sink?.ttyPrint(it.replace("\n", "\r\n")) }
          super.onNext(item)
        }
      })
    return callback.use { runInterruptible(Dispatchers.IO) { it.awaitCompletion().awaitImageId() } }
  }
}
