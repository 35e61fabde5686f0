package com.intellij.docker.registry.node.presentation

import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.ApiStatus

/**
 * A node of a registry's tree that registry actions act on: the registry it belongs to and its own
 * id, as the registry API names them.
 */
@ApiStatus.Internal
interface DockerRegistryPresentationInterface {
  val registryId: String
  val nodeId: String
}

/** The ids by their getters' names, as the pull action calls them; the other registry actions read the properties. */
fun DockerRegistryPresentationInterface.getNodeId(): String = nodeId

fun DockerRegistryPresentationInterface.getRegistryId(): String = registryId

/**
 * A registry's own node, the service the registry contributor lists.
 */
@ApiStatus.Internal
interface DockerRegistryRootInterface : DockerRegistryPresentationInterface {
  fun getNodeViewDescriptor(project: Project): ServiceViewDescriptor
}

/** A repository node; pulling it pulls every tag of the repository. */
@ApiStatus.Internal
interface DockerRegistryRepositoryInterface : DockerRegistryPresentationInterface

/** A tag node; pulling it pulls that one image. */
@ApiStatus.Internal
interface DockerRegistryTagInterface : DockerRegistryPresentationInterface
