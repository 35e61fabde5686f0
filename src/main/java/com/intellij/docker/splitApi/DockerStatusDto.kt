/*
 * Declares a closed, serializable hierarchy of Docker statuses for servers, containers, Compose
 * projects and services, in-progress actions, and custom icon-and-text entries. Since every branch
 * is sealed, a `when` over it can be exhaustive and kotlinx.serialization can encode subtypes
 * polymorphically.
 */
package com.intellij.docker.splitApi

import com.intellij.docker.runtimes.ComposeServiceStatus
import com.intellij.ide.ui.icons.IconId
import kotlinx.serialization.Serializable

@Serializable
sealed interface DockerStatusDto {
  @Serializable
  object UnknownDockerStatusDto : DockerStatusDto

  @Serializable
  sealed interface DockerServerStatusDto : DockerStatusDto {
    @Serializable
    object NotConnected : DockerServerStatusDto

    @Serializable
    object Connecting : DockerServerStatusDto

    @Serializable
    object Connected : DockerServerStatusDto

    @Serializable
    object Disconnected : DockerServerStatusDto

    @Serializable
    class Error(val reason: String) : DockerServerStatusDto
  }

  @Serializable
  sealed interface DockerContainerStatusDto : DockerStatusDto {
    @Serializable
    sealed interface Up : DockerContainerStatusDto {
      @Serializable
      object Running : Up

      @Serializable
      object Healthy : Up

      @Serializable
      object CheckHealthy : Up

      @Serializable
      object Unhealthy : Up
    }

    @Serializable
    object Stopped: DockerContainerStatusDto

    @Serializable
    object Stopping: DockerContainerStatusDto

    @Serializable
    object Paused : DockerContainerStatusDto
  }

  @Serializable
  sealed interface DockerComposeStatusDto : DockerStatusDto {
    /**
     * Shared by both Compose variants, so status can be read without checking for Project or
     * Service.
     */
    val status: ComposeServiceStatus

    @Serializable
    class Project(override val status: ComposeServiceStatus) : DockerComposeStatusDto

    @Serializable
    class Service(override val status: ComposeServiceStatus,
                  val isScaled: Boolean) : DockerComposeStatusDto
  }

  @Serializable
  sealed interface DockerTransitionStatusDto : DockerStatusDto {
    /**
     * A separate object from DockerContainerStatusDto.Stopping, so the two compare unequal.
     */
    @Serializable
    object Stopping : DockerTransitionStatusDto

    @Serializable
    object Starting : DockerTransitionStatusDto

    @Serializable
    object Deleting : DockerTransitionStatusDto
  }

  @Serializable
  class CustomDockerStatusDto(val iconId: IconId,
                              val text: String,
                              val hasTransparentIcon: Boolean = false) : DockerStatusDto
}
