package com.intellij.docker.splitApi.registry

import com.intellij.openapi.extensions.ExtensionPointName
import org.jetbrains.annotations.ApiStatus

/**
 * Extension point giving access to Docker registry management.
 * [getInstance] returns the first registered implementation that is enabled.
 */
@ApiStatus.Internal
interface DockerRegistryManagerProxy {

  /**
   * Checked by getInstance on each call, so an implementation can switch itself on or off at
   * runtime.
   */
  fun isEnabled(): Boolean

  /**
   * Nullable, so callers must handle the enabled proxy providing no manager.
   */
  fun getManager(): DockerRegistryManagerInterface?

  fun getRegistryActionUtils(): DockerRegistryActionUtilsInterface

  companion object {
    private val EP_NAME = ExtensionPointName.create<DockerRegistryManagerProxy>("com.intellij.docker.registryManagerProxy")

    fun getInstance(): DockerRegistryManagerProxy {
      // Takes the first enabled entry in extension-list order; with none enabled this throws
      // rather than returning null.
      return EP_NAME.extensionList.find { it.isEnabled() }
             ?: throw IllegalStateException("No enabled implementation found for DockerRegistryManagerProxy extension point")
    }
  }
}
