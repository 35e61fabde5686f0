/*
 * Asks the registry API to remove the registry with this id.
 */
package com.intellij.docker.splitApi.registry

internal suspend fun removeRegistryRequest(registryId: String) {
  DockerRegistryApi.getInstance().removeRegistry(registryId)
}
