/*
 * Exposes a runtime presentation's presentable name through a stateless singleton getter,
 * returning it unchanged.
 */
package com.intellij.docker.ui.utils

import com.intellij.docker.runtimes.presentation.api.DockerRuntimePresentationInterface
import org.jetbrains.annotations.Nls

internal object PresentableNameGetter {
  fun get(receiver: DockerRuntimePresentationInterface): @Nls String = receiver.presentableName
}
