/*
 * Checks that converting each kind of DockerStatus to its DTO and back, through
 * convertDockerStatusToDto and convertDtoToDockerStatus, gives back an equivalent status.
 * Singleton statuses and enum constants must return as the very same instance. Statuses that carry
 * state must keep their class, texts, compose service status, scaling flag and icon.
 */
package com.intellij.docker.splitApi

import com.intellij.docker.CustomDockerStatus
import com.intellij.docker.DockerComposeStatus
import com.intellij.docker.DockerContainerStatus
import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerServerStatus
import com.intellij.docker.DockerStatus
import com.intellij.docker.DockerTransitionStatus
import com.intellij.docker.UnknownDockerStatus
import com.intellij.docker.runtimes.ComposeServiceStatus
import com.intellij.docker.ui.utils.transparentComposeIcon
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SharedDockerDtoConvertersTest {
  /**
   * Every test goes through both directions, so a status passes only if the two converters agree.
   * The DTO itself is inspected directly only for the default error message.
   */
  private fun roundTrip(status: DockerStatus): DockerStatus = convertDtoToDockerStatus(convertDockerStatusToDto(status))

  @Test
  fun `server statuses keep their kind and an error keeps its message`() {
    for (status in listOf(DockerServerStatus.NotConnected, DockerServerStatus.Connecting, DockerServerStatus.Connected, DockerServerStatus.Disconnected)) {
      assertSame(status, roundTrip(status))
    }
    // A message-carrying error is rebuilt as a new Error whose reason keeps the original message
    // text.
    val error = roundTrip(DockerServerStatus.Error(RuntimeException("connection refused")))
    assertEquals("connection refused", (error as DockerServerStatus.Error).reason.message)
    // An exception without a message converts to the reason "unknown error" in the DTO. So
    // RuntimeException() yields that text rather than a null reason.
    assertEquals("unknown error", convertDockerStatusToDto(DockerServerStatus.Error(RuntimeException())).let { (it as DockerStatusDto.DockerServerStatusDto.Error).reason })
  }

  @Test
  fun `container statuses come back as the same kind with their texts`() {
    val statuses = listOf(DockerContainerStatus.Up.Running(), DockerContainerStatus.Up.Healthy(), DockerContainerStatus.Up.CheckHealthy(),
                          DockerContainerStatus.Up.Unhealthy(), DockerContainerStatus.Stopped(), DockerContainerStatus.Stopping(),
                          DockerContainerStatus.Paused())
    for (status in statuses) {
      val back = roundTrip(status)
      // These are fresh instances on both sides, so the check compares class and resolved text
      // instead of identity. Description may be null, and both sides must then be null.
      assertEquals(status::class, back::class)
      assertEquals(status.text.get(), back.text.get())
      assertEquals(status.description?.get(), back.description?.get())
    }
  }

  @Test
  fun `compose statuses keep their service status and scaling`() {
    val project = roundTrip(DockerComposeStatus.Project(ComposeServiceStatus.ERROR)) as DockerComposeStatus.Project
    assertEquals(ComposeServiceStatus.ERROR, project.status)
    val service = roundTrip(DockerComposeStatus.Service(ComposeServiceStatus.UP, isScaled = true)) as DockerComposeStatus.Service
    assertEquals(ComposeServiceStatus.UP, service.status)
    assertTrue(service.isScaled)
    // Scaling also decides the icon, so a scaled service must come back with the scaled-service
    // icon, not only the flag.
    assertEquals(DockerIcons.DockerComposeScaledService, service.icon)
  }

  @Test
  fun `transition and unknown statuses come back as the same constants`() {
    for (status in DockerTransitionStatus.entries) assertSame(status, roundTrip(status))
    assertSame(UnknownDockerStatus, roundTrip(UnknownDockerStatus))
  }

  @Test
  fun `a custom status keeps its icon and text, and the transparent compose icon stays the same instance`() {
    val custom = roundTrip(DockerStatus.create(DockerIcons.Volume) { "in use" }) as CustomDockerStatus
    assertSame(DockerIcons.Volume, custom.icon)
    assertEquals("in use", custom.text.get())
    // The transparent compose icon is checked by identity, so a conversion that rebuilt an equal
    // but new icon would fail here.
    assertSame(transparentComposeIcon, roundTrip(CustomDockerStatus(transparentComposeIcon) { "no containers" }).icon)
  }
}
