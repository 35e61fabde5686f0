/*
 * Loads the repositories of one namespace the same way namespaces are loaded, but caches them in
 * repositoriesCache under namespaceId instead of the registry id. The registry id comes from the
 * namespace presentation and is passed both to the API call and to each repository presentation.
 * Any non-cancellation failure is stored as a single Failed entry.
 */
package com.intellij.docker.splitApi.registry

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.node.presentation.DockerRegistryNamespaceNodePresentationData
import com.intellij.docker.registry.node.presentation.Failed
import com.intellij.docker.registry.node.presentation.getRepositoryPresentation
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import java.util.concurrent.CancellationException

suspend fun FrontendDockerRegistryManager.loadRepositoryPresentations(
  namespacePresentationData: DockerRegistryNamespaceNodePresentationData,
  project: Project,
  namespaceId: String
) {
  try {
    val registryId = namespacePresentationData.registryId
    repositoriesCache[namespaceId] =
      withBackgroundProgress(project, DockerBundle.message("progress.title.loading.repositories.for", namespacePresentationData.namespaceName), true) {
        DockerRegistryApi.getInstance().getDockerRepositories(registryId, namespaceId).map {
          getRepositoryPresentation(registryId, namespaceId, it)
        }
      }
  }
  catch (e: CancellationException) {
    // Cancellation must reach the caller rather than be cached as a failure.
    throw e
  }
  catch (e: Exception) {
    repositoriesCache[namespaceId] = listOf(Failed(e))
  }
  finally {
    // Runs on every outcome, including cancellation, so the tree redraws from whatever the cache
    // now holds.
    refreshView()
  }
}
