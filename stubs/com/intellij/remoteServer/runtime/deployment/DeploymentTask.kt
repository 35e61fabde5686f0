// Stand-in for the IDE platform: what a remote-server run configuration hands its server to deploy.
package com.intellij.remoteServer.runtime.deployment

import com.intellij.openapi.project.Project
import com.intellij.remoteServer.configuration.deployment.DeploymentSource

interface DeploymentTask<D> {
  val source: DeploymentSource
  val configuration: D
  val project: Project
}
