package com.intellij.docker.debug

import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentTaskImpl

/**
 * An application service that may change what a run configuration's deployment runs (a debugger's
 * options, for one); null keeps the config.
 */
interface DeploymentConfigTransformer {
  fun isApplicable(task: DeploymentTaskImpl<*>): Boolean

  fun transformConfig(config: DockerAgentDeploymentConfig, task: DeploymentTaskImpl<*>): DockerAgentDeploymentConfig?
}
