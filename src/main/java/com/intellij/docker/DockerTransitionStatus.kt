package com.intellij.docker

import com.intellij.docker.i18n.DockerBundle
import java.util.function.Supplier
import javax.swing.Icon
import org.jetbrains.annotations.Nls

/**
 * A runtime on its way from one state to another, shown while the engine works on it.
 */
enum class DockerTransitionStatus(key: String) : DockerStatus {
  STOPPING("status.stopping"),
  STARTING("status.starting"),
  DELETING("status.deleting");

  override val icon: Icon
    get() = DockerIcons.SingleRunningContainer
  override val text: Supplier<@Nls String> = DockerBundle.messagePointer(key)
}
