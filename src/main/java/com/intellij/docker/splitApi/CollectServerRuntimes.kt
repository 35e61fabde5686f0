/*
 * Streams this project's server runtime events from the RPC service into the manager, suspending
 * until the flow ends.
 */
package com.intellij.docker.splitApi

internal suspend fun FrontendDockerServerRuntimesManager.collectServerRuntimes() {
  DockerServerRuntimeRpc.getInstance().getServerRuntimeFlow(projectId).collect(ServerRuntimeCollector(this))
}
