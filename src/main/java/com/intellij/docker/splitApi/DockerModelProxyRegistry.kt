package com.intellij.docker.splitApi

import com.intellij.docker.view.DockerTreeFilterInterface
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.platform.project.ProjectId
import org.jetbrains.annotations.ApiStatus

/**
 * Central registry for proxying Docker model classes to the frontend.
 *
 * The first enabled implementation registered at the `com.intellij.docker.modelProxyRegistry`
 * extension point is used.
 *
 * ## Usage
 *
 * ```kotlin
 * val manager = DockerModelProxyRegistry.getInstance().getRuntimesManager(projectId)
 * ```
 */
@ApiStatus.Internal
interface DockerModelProxyRegistry {
  /**
   * Returns true if this registry implementation is enabled.
   */
  fun isEnabled(): Boolean

  /**
   * Returns the proxied Docker tree filter.
   */
  fun getTreeFilter(): DockerTreeFilterInterface

  /**
   * Returns a proxied runtimes manager for the given project.
   */
  fun getRuntimesManager(projectId: ProjectId): DockerServerRuntimesManagerInterface?

  companion object {
    // This id must match the extension point declared in plugin configuration, or the list is
    // always empty.
    private val EP_NAME = ExtensionPointName.create<DockerModelProxyRegistry>("com.intellij.docker.modelProxyRegistry")

    /**
     * Returns the first enabled [DockerModelProxyRegistry] implementation.
     */
    fun getInstance(): DockerModelProxyRegistry {
      // Registration order decides which enabled implementation wins; with none enabled this
      // throws IllegalStateException instead of returning null.
      return EP_NAME.extensionList.firstOrNull { it.isEnabled() }
        ?: error("No enabled implementation found for DockerModelProxyRegistry extension point")
    }

    /**
     * Convenience: returns the proxied Docker tree filter from the active registry.
     */
    fun getTreeFilterInstance(): DockerTreeFilterInterface {
      // Looks up the registry on every call, so a change in which implementation is enabled is
      // picked up.
      return getInstance().getTreeFilter()
    }
  }
}
