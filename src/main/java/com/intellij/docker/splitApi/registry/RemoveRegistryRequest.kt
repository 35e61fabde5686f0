package com.intellij.docker.splitApi.registry

internal suspend fun removeRegistryRequest(registryId: String) {
  val api = DockerRegistryApi.getInstance()
  // No error handling here; any failure from removeRegistry reaches the caller.
  api.removeRegistry(registryId)
}
