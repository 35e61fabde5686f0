package com.intellij.docker.deploymentSource

import com.intellij.remoteServer.configuration.deployment.DeploymentSourceType

/** A deployment that builds the configuration's Dockerfile and runs the image. */
class DockerFileDeploymentSourceType : DeploymentSourceType()
