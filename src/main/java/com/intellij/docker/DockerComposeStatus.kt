/*
 * Maps a compose status to what the tree shows: the text comes from a bundle key built from the
 * status name, and the icon from whether the status counts as up, with separate icons for scaled
 * services.
 */
package com.intellij.docker

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.ComposeServiceStatus
import java.util.function.Supplier
import javax.swing.Icon
import org.jetbrains.annotations.Nls

/**
 * Status of a compose application or of one of its services, from the states of their containers.
 */
sealed class DockerComposeStatus(val status: ComposeServiceStatus) : DockerStatus {
  /**
   * The key is the lowercased enum name, so UP reads "compose.status.up"; each status value needs
   * such a key in the bundle when its text is read.
   */
  override val text: Supplier<@Nls String>
    get() = DockerBundle.messagePointer("compose.status." + status.name.lowercase())

  class Project(status: ComposeServiceStatus) : DockerComposeStatus(status) {
    override val icon: Icon
      get() = if (status.isUp()) DockerIcons.DockerCompose else DockerIcons.ContainersList_2_grey
  }

  class Service(status: ComposeServiceStatus, val isScaled: Boolean) : DockerComposeStatus(status) {
    override val icon: Icon
      get() = when {
        // The scaled check comes first, so a scaled service never gets the plain service icons.
        isScaled -> if (status.isUp()) DockerIcons.DockerComposeScaledService else DockerIcons.DockerComposeScaledServiceStopped
        else -> if (status.isUp()) DockerIcons.DockerComposeService else DockerIcons.DockerComposeServiceStopped
      }
  }
}

/**
 * UNHEALTHY counts as up, so an unhealthy container keeps the running icon; every other status
 * gets the stopped or grey icon.
 */
private fun ComposeServiceStatus.isUp(): Boolean =
  this == ComposeServiceStatus.UP || this == ComposeServiceStatus.HEALTHY || this == ComposeServiceStatus.UNHEALTHY
