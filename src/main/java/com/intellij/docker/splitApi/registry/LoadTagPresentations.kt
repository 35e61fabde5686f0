/*
 * Fetches one repository's tags from the registry API, using the namespace and repository ids from
 * its presentation data, and turns each tag into a node presentation for the given registry.
 */
package com.intellij.docker.splitApi.registry

import com.intellij.docker.registry.node.presentation.DockerRegistryRepositoryNodePresentationData
import com.intellij.docker.registry.node.presentation.DockerRegistryTagNodePresentation
import com.intellij.docker.registry.node.presentation.getTagPresentation

internal suspend fun loadTagPresentations(registryId: String, repoPresentationData: DockerRegistryRepositoryNodePresentationData): List<DockerRegistryTagNodePresentation> {
  val namespaceId = repoPresentationData.namespaceId
  val repositoryId = repoPresentationData.repositoryId
  val tags = DockerRegistryApi.getInstance().getDockerTags(registryId, namespaceId, repositoryId)
  // Keeps the order the API returned.
  return tags.map { getTagPresentation(registryId, it) }
}
