// Stand-in for the IDE platform: the deployment task the remote-server runner makes from a run configuration.
package com.intellij.remoteServer.impl.runtime.deployment

import com.intellij.openapi.project.Project
import com.intellij.remoteServer.configuration.deployment.DeploymentSource
import com.intellij.remoteServer.runtime.deployment.DeploymentTask

class DeploymentTaskImpl<D>(override val source: DeploymentSource, override val configuration: D, override val project: Project) : DeploymentTask<D>
