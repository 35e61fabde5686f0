/*
 * Loads one repository's tags under a cancellable background progress indicator and stores them in
 * tagsCache under repoId. On a non-cancellation error it stores a single Failed entry instead, and
 * it refreshes the view in every case.
 */
package com.intellij.docker.splitApi.registry

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.node.presentation.DockerRegistryRepositoryNodePresentationData
import com.intellij.docker.registry.node.presentation.Failed
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import java.util.concurrent.CancellationException

internal suspend fun FrontendDockerRegistryManager.loadRepositoryTags(repoPresentationData: DockerRegistryRepositoryNodePresentationData,
                                                                      project: Project, repoId: String) {
  try {
    val registryId = repoPresentationData.registryId
    val repositoryName = repoPresentationData.repositoryName
    val indicatorTitle = DockerBundle.message("progress.title.loading.tags.for", repositoryName)
    tagsCache[repoId] = withBackgroundProgress(project, indicatorTitle, cancellable = true) {
      loadTagPresentations(registryId, repoPresentationData)
    }
  }
  catch (e: CancellationException) {
    // Rethrown so that cancellation propagates instead of being cached as a failure.
    throw e
  }
  catch (e: Exception) {
    tagsCache[repoId] = listOf(Failed(e))
  }
  finally {
    // Runs after success, failure and cancellation alike.
    refreshView()
  }
}
