package com.intellij.docker

import com.github.dockerjava.api.model.Bind
import com.intellij.openapi.project.Project
import java.io.File
import java.nio.file.Path

/**
 * What a Docker run configuration deploys: the Dockerfile when the source is one ([sourceFilePath],
 * relative to the project's folder or absolute), the image tag, and the container to run from it.
 * Entrypoint and command are command lines; null or blank leaves the image's own.
 */
class DockerDeploymentConfiguration(
  var sourceFilePath: String? = null,
  var imageTag: String? = null,
  var containerName: String? = null,
  var entrypoint: String? = null,
  var command: String? = null,
  var bindMounts: List<Bind> = emptyList(),
)

/** The configuration's Dockerfile, or null when no file is at its path. */
fun getSourceFile(project: Project, configuration: DockerDeploymentConfiguration): File? =
  configuration.sourceFilePath?.let { Path.of(project.basePath).resolve(it).toFile() }?.takeIf { it.isFile }
