package com.intellij.docker

import com.intellij.docker.i18n.DockerBundle
import java.util.function.Supplier
import javax.swing.Icon
import org.jetbrains.annotations.Nls

/**
 * The status of a runtime before the backend has reported one.
 */
object UnknownDockerStatus : DockerStatus {
  override val icon: Icon
    get() = DockerIcons.Docker
  override val text: Supplier<@Nls String> = DockerBundle.messagePointer("status.unknown")
}
