/*
 * Streams this project's UI update requests from the RPC service into the manager, suspending
 * until the flow ends.
 */
package com.intellij.docker.splitApi

internal suspend fun FrontendDockerServerRuntimesManager.collectUiRequests() {
  DockerServiceViewUiUpdatesRpc.getInstance().getUiRequestsFlow(projectId).collect(UiRequestCollector(this))
}
