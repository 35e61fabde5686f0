/*
 * Maps each Docker status the IDE shows to a serializable DTO and back, so statuses can pass
 * between the processes of the split API. Server, container, compose and transition states map
 * one-to-one. Error states carry only their message text. Custom statuses carry an icon id, their
 * text and a flag marking the transparent compose icon. Detail is dropped in two places: an
 * error's original exception comes back as a RemoteDockerExceptionWrapper around its message, and
 * custom text is fixed at conversion time.
 */
package com.intellij.docker.splitApi

import com.intellij.docker.CustomDockerStatus
import com.intellij.docker.DockerComposeStatus
import com.intellij.docker.DockerContainerStatus
import com.intellij.docker.DockerServerStatus
import com.intellij.docker.DockerStatus
import com.intellij.docker.DockerTransitionStatus
import com.intellij.docker.UnknownDockerStatus
import com.intellij.docker.ui.utils.transparentComposeIcon
import com.intellij.ide.ui.icons.icon
import com.intellij.ide.ui.icons.rpcId
import org.jetbrains.annotations.ApiStatus

/**
 * An error with a null message is sent as "unknown error". Custom status text is read once through
 * text.get(), so later changes to it do not reach the DTO.
 */
@ApiStatus.Internal
fun convertDockerStatusToDto(status: DockerStatus): DockerStatusDto {
  // The icon is sent as its rpcId, plus a reference-identity check against the shared
  // transparentComposeIcon so the receiver can restore that exact instance.
  return when (status) {
    is UnknownDockerStatus -> DockerStatusDto.UnknownDockerStatusDto
    is DockerServerStatus.NotConnected -> DockerStatusDto.DockerServerStatusDto.NotConnected
    is DockerServerStatus.Connecting -> DockerStatusDto.DockerServerStatusDto.Connecting
    is DockerServerStatus.Connected -> DockerStatusDto.DockerServerStatusDto.Connected
    is DockerServerStatus.Disconnected -> DockerStatusDto.DockerServerStatusDto.Disconnected
    is DockerServerStatus.Error -> DockerStatusDto.DockerServerStatusDto.Error(status.reason.message ?: "unknown error")
    is DockerContainerStatus.Up.Running -> DockerStatusDto.DockerContainerStatusDto.Up.Running
    is DockerContainerStatus.Up.Healthy -> DockerStatusDto.DockerContainerStatusDto.Up.Healthy
    is DockerContainerStatus.Up.CheckHealthy -> DockerStatusDto.DockerContainerStatusDto.Up.CheckHealthy
    is DockerContainerStatus.Up.Unhealthy -> DockerStatusDto.DockerContainerStatusDto.Up.Unhealthy
    is DockerContainerStatus.Stopped -> DockerStatusDto.DockerContainerStatusDto.Stopped
    is DockerContainerStatus.Stopping -> DockerStatusDto.DockerContainerStatusDto.Stopping
    is DockerContainerStatus.Paused -> DockerStatusDto.DockerContainerStatusDto.Paused
    is DockerComposeStatus.Project -> DockerStatusDto.DockerComposeStatusDto.Project(status.status)
    is DockerComposeStatus.Service -> DockerStatusDto.DockerComposeStatusDto.Service(status.status, status.isScaled)
    is DockerTransitionStatus -> when (status) {
      // DockerTransitionStatus is an enum, so this inner when is exhaustive over its three
      // constants, and adding a constant stops this from compiling until it is mapped.
      DockerTransitionStatus.STOPPING -> DockerStatusDto.DockerTransitionStatusDto.Stopping
      DockerTransitionStatus.STARTING -> DockerStatusDto.DockerTransitionStatusDto.Starting
      DockerTransitionStatus.DELETING -> DockerStatusDto.DockerTransitionStatusDto.Deleting
    }
    is CustomDockerStatus -> DockerStatusDto.CustomDockerStatusDto(
      status.icon.rpcId(),
      status.text.get(),
      status.icon === transparentComposeIcon
    )
  }
}


/**
 * Rebuilds a status from its DTO; container statuses are constructed as new instances on every
 * call.
 */
@ApiStatus.Internal
fun convertDtoToDockerStatus(statusDto: DockerStatusDto): DockerStatus {
  // Error reasons come back wrapped in a RemoteDockerExceptionWrapper that holds only the message
  // string, so the original exception type is not restored.
  return when (statusDto) {
    is DockerStatusDto.UnknownDockerStatusDto -> UnknownDockerStatus
    is DockerStatusDto.DockerServerStatusDto.NotConnected -> DockerServerStatus.NotConnected
    is DockerStatusDto.DockerServerStatusDto.Connecting -> DockerServerStatus.Connecting
    is DockerStatusDto.DockerServerStatusDto.Connected -> DockerServerStatus.Connected
    is DockerStatusDto.DockerServerStatusDto.Disconnected -> DockerServerStatus.Disconnected
    is DockerStatusDto.DockerServerStatusDto.Error -> DockerServerStatus.Error(RemoteDockerExceptionWrapper(statusDto.reason))
    is DockerStatusDto.DockerContainerStatusDto.Up.Running -> DockerContainerStatus.Up.Running()
    is DockerStatusDto.DockerContainerStatusDto.Up.Healthy -> DockerContainerStatus.Up.Healthy()
    is DockerStatusDto.DockerContainerStatusDto.Up.CheckHealthy -> DockerContainerStatus.Up.CheckHealthy()
    is DockerStatusDto.DockerContainerStatusDto.Up.Unhealthy -> DockerContainerStatus.Up.Unhealthy()
    is DockerStatusDto.DockerContainerStatusDto.Stopped -> DockerContainerStatus.Stopped()
    is DockerStatusDto.DockerContainerStatusDto.Stopping -> DockerContainerStatus.Stopping()
    is DockerStatusDto.DockerContainerStatusDto.Paused -> DockerContainerStatus.Paused()
    is DockerStatusDto.DockerComposeStatusDto.Project -> DockerComposeStatus.Project(statusDto.status)
    is DockerStatusDto.DockerComposeStatusDto.Service -> DockerComposeStatus.Service(statusDto.status, statusDto.isScaled)
    is DockerStatusDto.DockerTransitionStatusDto.Stopping -> DockerTransitionStatus.STOPPING
    is DockerStatusDto.DockerTransitionStatusDto.Starting -> DockerTransitionStatus.STARTING
    is DockerStatusDto.DockerTransitionStatusDto.Deleting -> DockerTransitionStatus.DELETING
    is DockerStatusDto.CustomDockerStatusDto -> {
      val defaultIcon = icon(statusDto.iconId)
      // A DTO with hasTransparentIcon = true yields the very transparentComposeIcon instance, so
      // identity checks against it on this side succeed; otherwise the icon resolved from the id
      // is used.
      val icon = if (statusDto.hasTransparentIcon) transparentComposeIcon else defaultIcon
      // The text lambda returns the string captured in the DTO, so the status text stays at the
      // value it had when it was converted.
      CustomDockerStatus(icon) { statusDto.text }
    }
  }
}
