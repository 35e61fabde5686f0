/*
 * Runs loadRegistries inside a durable block from the Fleet RPC client.
 */
package com.intellij.docker.splitApi.registry

import fleet.rpc.client.durable

suspend fun durableRegistryLoad() {
  durable {
    loadRegistries()
  }
}
