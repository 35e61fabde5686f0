/*
 * Application-wide service that keeps the latest Docker server count in a state flow, written
 * through emitDockerServerCount and read synchronously through getDockerServersCount.
 */
package com.intellij.docker.splitApi

import com.intellij.docker.splitApi.registry.DockerRegistryActionUtilsInterface
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import kotlinx.coroutines.flow.MutableStateFlow

@Service(Service.Level.APP)
class FrontendDockerRegistryActionUtils : DockerRegistryActionUtilsInterface {
  companion object {
    fun getInstance(): FrontendDockerRegistryActionUtils =
      ApplicationManager.getApplication().getService(FrontendDockerRegistryActionUtils::class.java)
  }

  /**
   * Holds zero until the first emit.
   */
  private val dockerServerCount = MutableStateFlow(0)

  override fun getDockerServersCount(): Int = dockerServerCount.value

  fun emitDockerServerCount(count: Int) {
    // On a MutableStateFlow, tryEmit never suspends and always succeeds; the newest count replaces
    // the old one.
    dockerServerCount.tryEmit(count)
  }
}
