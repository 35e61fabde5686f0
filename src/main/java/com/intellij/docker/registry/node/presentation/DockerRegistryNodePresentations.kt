/*
 * Builds the registry tree's nodes from the registry data: a registry's root node has namespaces
 * under it, a namespace has repositories, a repository has tags, and a tag has nothing under it.
 * Each node holds a small data record with its own id, its label and the ids of the nodes above
 * it. Its getServices passes that record to FrontendDockerRegistryManager to get the next level
 * down. Every record carries the registry's id, so an action on any node can tell which registry
 * it belongs to. The top-level functions turn the data objects into nodes, and the caller supplies
 * the ids from the nodes above.
 */
package com.intellij.docker.registry.node.presentation

import com.intellij.docker.DockerIcons
import com.intellij.docker.splitApi.registry.DockerRegistryDto
import com.intellij.docker.splitApi.registry.DockerRegistryNamespaceDto
import com.intellij.docker.splitApi.registry.DockerRegistryRepositoryDto
import com.intellij.docker.splitApi.registry.DockerRegistryTagDto
import com.intellij.docker.splitApi.registry.FrontendDockerRegistryManager
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.ApiStatus

/** What a registry's node shows: its name, with its address and user aside. */
@ApiStatus.Internal
data class RootNodePresentationData(val id: String, val label: String, val address: String, val username: String)

/**
 * The namespace id also becomes the node's own id.
 */
@ApiStatus.Internal
data class DockerRegistryNamespaceNodePresentationData(val registryId: String, val namespaceId: String, val namespaceName: String)

/**
 * Keeps the id of the namespace it is under, next to its own id, and getTagPresentations receives
 * the whole record.
 */
@ApiStatus.Internal
data class DockerRegistryRepositoryNodePresentationData(val registryId: String, val namespaceId: String, val repositoryId: String, val repositoryName: String)

/**
 * Holds no namespace or repository id, only the registry's id and the tag's own id.
 */
@ApiStatus.Internal
data class DockerRegistryTagNodePresentationData(val registryId: String, val tagId: String, val tagName: String)

/**
 * A registry's node; its children are the registry's namespaces.
 */
@ApiStatus.Internal
class DockerRegistryRootNodePresentation(val rootNodePresentationData: RootNodePresentationData) :
  DockerRegistryNodePresentationBase(rootNodePresentationData.id, rootNodePresentationData.label, DockerIcons.DockerRegistry), DockerRegistryRootInterface {
  /**
   * The root's id is passed to the base class as nodeId too, so for a root node registryId and
   * nodeId are the same value.
   */
  override val registryId: String get() = rootNodePresentationData.id

  override val locationString: String get() = rootNodePresentationData.address

  /**
   * An empty username gives null, so no tooltip is shown instead of an empty one; for example, ""
   * becomes null and "alice" stays "alice".
   */
  override val tooltip: String? get() = rootNodePresentationData.username.ifEmpty { null }

  /**
   * Hands over the whole record, with its id, label, address and username, rather than only the
   * id.
   */
  override fun getServices(project: Project): List<DockerRegistryNodePresentationBase> =
    FrontendDockerRegistryManager.getInstance().getNamespacePresentations(project, rootNodePresentationData)

  /**
   * Narrows the return type, so callers get the root type without a cast.
   */
  override fun asService(): DockerRegistryRootNodePresentation = this
}

/** A namespace's node; its children are the namespace's repositories. */
@ApiStatus.Internal
class DockerRegistryNamespaceNodePresentation(val namespacePresentationData: DockerRegistryNamespaceNodePresentationData) :
  DockerRegistryNodePresentationBase(namespacePresentationData.namespaceId, namespacePresentationData.namespaceName, DockerIcons.ImagesList_2),
  DockerRegistryPresentationInterface {
  override val registryId: String get() = namespacePresentationData.registryId

  override fun getServices(project: Project): List<DockerRegistryNodePresentationBase> =
    FrontendDockerRegistryManager.getInstance().getRepositoryPresentations(project, namespacePresentationData)
}

/** A repository's node; its children are the repository's tags. */
@ApiStatus.Internal
class DockerRegistryRepositoryNodePresentation(val repositoryPresentationData: DockerRegistryRepositoryNodePresentationData) :
  DockerRegistryNodePresentationBase(repositoryPresentationData.repositoryId, repositoryPresentationData.repositoryName, DockerIcons.ImagesList_2),
  DockerRegistryRepositoryInterface {
  override val registryId: String get() = repositoryPresentationData.registryId

  override fun getServices(project: Project): List<DockerRegistryNodePresentationBase> =
    FrontendDockerRegistryManager.getInstance().getTagPresentations(project, repositoryPresentationData)
}

/** A tag's node, a leaf. */
@ApiStatus.Internal
class DockerRegistryTagNodePresentation(val tagPresentationData: DockerRegistryTagNodePresentationData) :
  DockerRegistryNodePresentationBase(tagPresentationData.tagId, tagPresentationData.tagName, DockerIcons.SingleImage), DockerRegistryTagInterface {
  /**
   * Does not override getServices, so the base class's empty list leaves a tag node without
   * children.
   */
  override val registryId: String get() = tagPresentationData.registryId
}

/**
 * The registry's id becomes both the node id and the registryId, and its name becomes the label.
 */
fun DockerRegistryDto.getRegistryPresentation(): DockerRegistryRootNodePresentation =
  DockerRegistryRootNodePresentation(RootNodePresentationData(id, name, address, username))

fun getNamespacePresentation(registryId: String, namespace: DockerRegistryNamespaceDto): DockerRegistryNamespaceNodePresentation =
  DockerRegistryNamespaceNodePresentation(DockerRegistryNamespaceNodePresentationData(registryId, namespace.id, namespace.name))

/**
 * namespaceId comes from the caller and is stored in the record, so it is handed on to the tag
 * lookup.
 */
fun getRepositoryPresentation(registryId: String, namespaceId: String, repository: DockerRegistryRepositoryDto): DockerRegistryRepositoryNodePresentation =
  DockerRegistryRepositoryNodePresentation(DockerRegistryRepositoryNodePresentationData(registryId, namespaceId, repository.id, repository.name))

fun getTagPresentation(registryId: String, tag: DockerRegistryTagDto): DockerRegistryTagNodePresentation =
  DockerRegistryTagNodePresentation(DockerRegistryTagNodePresentationData(registryId, tag.id, tag.name))
