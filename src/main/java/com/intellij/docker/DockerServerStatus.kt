/*
 * Lists a Docker server's connection states as one sealed class. Each state passes its localized
 * tooltip to the constructor, and getServerIcon picks the icon from the state. The four fixed
 * states are singleton objects, while Error is a class so it can carry its Throwable.
 */
package com.intellij.docker

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.getServerIcon
import java.util.function.Supplier
import javax.swing.Icon
import org.jetbrains.annotations.Nls

sealed class DockerServerStatus(override val text: Supplier<@Nls String>) : DockerStatus {
  override val icon: Icon
    get() = getServerIcon(this)

  object Connected : DockerServerStatus(DockerBundle.messagePointer("connection.status.connected"))
  object Connecting : DockerServerStatus(DockerBundle.messagePointer("connection.status.connecting"))
  object Disconnected : DockerServerStatus(DockerBundle.messagePointer("connection.status.disconnected"))
  object NotConnected : DockerServerStatus(DockerBundle.messagePointer("cloud.status.double.click.to.connect"))
  /**
   * The Supplier reads reason.message each time it is called, and a null message falls back to a
   * fixed English string.
   */
  class Error(val reason: Throwable) : DockerServerStatus(Supplier {
    reason.message ?: "unknown error"
  })
}
