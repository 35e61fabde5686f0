// Stand-in for the IDE platform: what a remote-server deployment deploys, of a type its server knows.
package com.intellij.remoteServer.configuration.deployment

import java.io.File

interface DeploymentSource {
  val type: DeploymentSourceType
  val file: File?
}

abstract class DeploymentSourceType
