package com.intellij.docker

import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.openapi.project.Project
import java.nio.file.Path

/**
 * Maps a path of this machine to the one the engine of [serverConfiguration] sees. The engine runs on
 * this machine, so the path stays; a relative one is taken from the project's folder.
 */
class DockerAgentPathMapperImpl(private val project: Project, val serverConfiguration: DockerServerRuntime) {
  fun getDockerPath(localPath: String): String = Path.of(project.basePath).resolve(localPath).toString()
}
