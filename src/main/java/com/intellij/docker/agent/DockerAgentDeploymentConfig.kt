package com.intellij.docker.agent

import com.github.dockerjava.api.model.Bind
import java.io.File

/** What the agent deploys: a Dockerfile to build or an image, and the container to run from it. */
interface DockerAgentDeploymentConfig {
  fun getSourceType(): DockerAgentSourceType
  fun getFile(): File?
  fun getImageTag(): String?
  fun getContainerName(): String?
  fun getEntrypoint(): Array<String>?
  fun getCommand(): Array<String>?
  fun getBindMounts(): Array<Bind>?
  fun getProjectName(): String
}

/** A Dockerfile is built first; an image is run as it is. */
enum class DockerAgentSourceType { FILE, IMAGE }
