/*
 * Models the states a Docker container can be in as a sealed hierarchy, each state giving a
 * localized tooltip text and, for the three health-check states, a description. The icon is
 * derived from the concrete state by getContainerIcon. Up groups the running states, so callers
 * can match any running container before telling the health states apart.
 */
package com.intellij.docker

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.getContainerIcon
import java.util.function.Supplier
import javax.swing.Icon
import org.jetbrains.annotations.Nls

sealed interface DockerContainerStatus : DockerStatus {
  /**
   * The getter calls getContainerIcon on every access, so no icon is cached per instance.
   */
  override val icon: Icon
    get() = getContainerIcon(this)

  sealed interface Up : DockerContainerStatus {
    class Running : Up {
      /**
       * Running overrides no description, so it keeps the null default from DockerStatus.
       */
      override val text: Supplier<@Nls String> = DockerBundle.messagePointer("Container.running.status.tooltip")
    }
    class Healthy : Up {
      override val description = DockerBundle.messagePointer("Container.health.status.healthy")
      override val text: Supplier<@Nls String> = DockerBundle.messagePointer("Container.healthy.status.tooltip")
    }
    class CheckHealthy : Up {
      override val description = DockerBundle.messagePointer("Container.health.status.starting")
      override val text: Supplier<@Nls String> = DockerBundle.messagePointer("Container.check.health.status.tooltip")
    }
    class Unhealthy : Up {
      override val description = DockerBundle.messagePointer("Container.health.status.unhealthy")
      override val text: Supplier<@Nls String> = DockerBundle.messagePointer("Container.unhealthy.status.tooltip")
    }
  }

  class Stopped : DockerContainerStatus {
    override val text: Supplier<@Nls String> = DockerBundle.messagePointer("Container.stopped.status.tooltip")
  }

  class Stopping : DockerContainerStatus {
    override val text: Supplier<@Nls String> = DockerBundle.messagePointer("Container.stopping.status.tooltip")
  }

  class Paused : DockerContainerStatus {
    override val text: Supplier<@Nls String> = DockerBundle.messagePointer("Container.paused.status.tooltip")
  }
}
