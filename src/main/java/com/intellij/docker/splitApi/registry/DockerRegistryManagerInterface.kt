/*
 * Declares one call returning the registry root presentations as a list.
 */
package com.intellij.docker.splitApi.registry

import com.intellij.docker.registry.node.presentation.DockerRegistryRootInterface

interface DockerRegistryManagerInterface {
  fun getDockerRegistryPresentations(): List<DockerRegistryRootInterface>
}
