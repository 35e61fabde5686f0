package com.intellij.docker

import java.util.function.Supplier
import javax.swing.Icon
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls

/**
 * Represents a status of an arbitrary docker entity: connection, container, etc.
 */
@ApiStatus.Experimental
sealed interface DockerStatus {
  val icon: Icon
  val text: Supplier<@Nls String>
  /**
   * Null by default; only statuses with extra detail, such as container health, override it.
   */
  val description: Supplier<@Nls String>?
    get() = null

  companion object {
    /**
     * The only way to create a status outside this sealed hierarchy.
     */
    fun create(icon: Icon, text: Supplier<@Nls String>): DockerStatus = CustomDockerStatus(icon, text)
  }
}
