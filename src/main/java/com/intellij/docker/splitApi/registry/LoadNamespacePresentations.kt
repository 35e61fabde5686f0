/*
 * Fetches a registry's namespaces through DockerRegistryApi under a cancellable background
 * progress, maps each one to a node presentation and stores the list in namespacesCache, keyed by
 * the registry id. If loading fails, the cache entry becomes a single Failed item holding the
 * exception. The view is refreshed whether the load succeeds, fails or is cancelled.
 */
package com.intellij.docker.splitApi.registry

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.node.presentation.Failed
import com.intellij.docker.registry.node.presentation.RootNodePresentationData
import com.intellij.docker.registry.node.presentation.getNamespacePresentation
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import java.util.concurrent.CancellationException

suspend fun FrontendDockerRegistryManager.loadNamespacePresentations(
  rootNodePresentationData: RootNodePresentationData, project: Project
) {
  val registryId = rootNodePresentationData.id
  try {
    namespacesCache[registryId] = withBackgroundProgress(
      project, DockerBundle.message("progress.title.loading.namespaces.for", rootNodePresentationData.label), true
    ) {
      DockerRegistryApi.getInstance().getDockerNamespaces(registryId).map {
        getNamespacePresentation(registryId, it)
      }
    }
  }
  catch (e: CancellationException) {
    // Cancellation is rethrown so that it propagates and is not cached as a Failed entry by the
    // general handler below.
    throw e
  }
  catch (e: Exception) {
    namespacesCache[registryId] = listOf(Failed(e))
  }
  finally {
    refreshView()
  }
}
