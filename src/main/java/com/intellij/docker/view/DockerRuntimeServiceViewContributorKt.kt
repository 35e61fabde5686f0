@file:JvmName("DockerRuntimeServiceViewContributorKt")

package com.intellij.docker.view

import com.intellij.docker.runtimes.presentation.api.DockerRuntimePresentationInterface
import com.intellij.docker.view.details.DockerTabManagerInterface
import com.intellij.openapi.diagnostic.Logger

/**
 * Returns null when the runtime or its project is disposed. A failure while getting the tab
 * manager is logged as an error and also yields null, so callers never see the exception.
 */
internal fun DockerRuntimePresentationInterface.getTabManagerOrNull(): DockerTabManagerInterface? {
  return if (isDisposed || project.isDisposed) null
  else runCatching { tabManager }.onFailure { Logger.getInstance(DockerRuntimePresentationInterface::class.java).error(it) }.getOrNull()
}

/**
 * Does nothing when no tab manager is available.
 */
fun DockerRuntimePresentationInterface.selectDetailsTab(tabName: String) {
  getTabManagerOrNull()?.selectTab(tabName)
}
