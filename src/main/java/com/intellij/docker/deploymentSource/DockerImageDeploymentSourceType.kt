package com.intellij.docker.deploymentSource

import com.intellij.remoteServer.configuration.deployment.DeploymentSourceType

/** A deployment that runs the configuration's image as it is. */
class DockerImageDeploymentSourceType : DeploymentSourceType()
