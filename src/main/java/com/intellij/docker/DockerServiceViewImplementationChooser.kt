/*
 * Returns true only when the current environment allows the services view and the registry flag is
 * on, with the flag defaulting to false.
 */
package com.intellij.docker

import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.execution.serviceView.shouldEnableServicesViewInCurrentEnvironment
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
fun shouldEnableSplitDockerServiceView(): Boolean {
  return shouldEnableServicesViewInCurrentEnvironment() && Registry.`is`("docker.split.service.view.enabled", false)
}
