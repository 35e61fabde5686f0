/*
 * Maps container and server statuses to Docker icons; inactive states get a stopped or
 * half-transparent icon.
 */
package com.intellij.docker.ui.utils

import com.intellij.docker.DockerContainerStatus
import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerServerStatus
import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

/**
 * The compose icon, half transparent: a compose application whose services have no containers.
 */
val transparentComposeIcon: Icon = IconLoader.getTransparentIcon(DockerIcons.DockerCompose)

/**
 * Only an Up status gets the running icon; every other status gets the stopped icon.
 */
fun getContainerIcon(status: DockerContainerStatus): Icon = when (status) {
  is DockerContainerStatus.Up -> DockerIcons.SingleRunningContainer
  else -> DockerIcons.SingleStoppedContainer
}

/**
 * Only Connected gets the plain icon; any other status gets a transparent icon, requested on each
 * call rather than held in a field like the compose icon.
 */
fun getServerIcon(status: DockerServerStatus): Icon = when (status) {
  DockerServerStatus.Connected -> DockerIcons.Docker
  else -> IconLoader.getTransparentIcon(DockerIcons.Docker)
}
