package com.intellij.docker.splitApi

import com.intellij.docker.shouldEnableSplitDockerServiceView
import com.intellij.docker.splitApi.registry.DockerRegistryActionUtilsInterface
import com.intellij.docker.splitApi.registry.DockerRegistryManagerInterface
import com.intellij.docker.splitApi.registry.DockerRegistryManagerProxy
import com.intellij.docker.splitApi.registry.FrontendDockerRegistryManager
import org.jetbrains.annotations.ApiStatus

/**
 * The frontend's registry manager and action utils, which follow the backend over RPC. Enabled when
 * the split Docker service view is.
 */
@ApiStatus.Internal
class FrontendDockerRegistryManagerProxy : DockerRegistryManagerProxy {
  override fun isEnabled(): Boolean = shouldEnableSplitDockerServiceView()

  override fun getManager(): DockerRegistryManagerInterface = FrontendDockerRegistryManager.getInstance()

  override fun getRegistryActionUtils(): DockerRegistryActionUtilsInterface = FrontendDockerRegistryActionUtils.getInstance()
}
