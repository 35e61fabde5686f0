/*
 * Builds one docker-java client per engine URL and passes that same client to each deployment it
 * creates, so all of an agent's deployments share one connection; closing the agent closes it.
 */
package com.intellij.docker.agent

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.github.dockerjava.zerodep.ZerodepDockerHttpClient
import com.intellij.docker.DockerAgentPathMapperImpl
import org.jetbrains.annotations.ApiStatus

/**
 * The backend's client of one Docker engine, at [engineUrl] (`tcp://host:port` or `unix:///path`).
 */
@ApiStatus.Internal
class DockerAgent(val engineUrl: String) : AutoCloseable {
  /**
   * The engine URL sets both the client config and the zerodep HTTP transport, so requests and
   * config point at the same engine.
   */
  val client: DockerClient = DefaultDockerClientConfig.createDefaultConfigBuilder().withDockerHost(engineUrl).build().let { config ->
    DockerClientImpl.getInstance(config, ZerodepDockerHttpClient.Builder().dockerHost(config.dockerHost).build())
  }

  fun createDeployment(config: DockerAgentDeploymentConfig, pathMapper: DockerAgentPathMapperImpl): DockerAgentDeployment =
    DockerAgentDeployment(client, config, pathMapper)

  override fun close() = client.close()
}
