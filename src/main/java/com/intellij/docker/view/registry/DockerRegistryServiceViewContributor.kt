/*
 * Feeds Docker registry roots to the Services view as a lazy contributor. The group is shown with
 * a localized name and the Docker tool window icon. The root list is read from the registry
 * manager proxy on each call, and each root provides its own row descriptor.
 */
package com.intellij.docker.view.registry

import com.intellij.docker.DockerIcons
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.node.presentation.DockerRegistryRootInterface
import com.intellij.docker.splitApi.registry.DockerRegistryManagerProxy
import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.ServiceViewLazyContributor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class DockerRegistryServiceViewContributor : ServiceViewContributor<DockerRegistryRootInterface>, ServiceViewLazyContributor {

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor = object : SimpleServiceViewDescriptor(
    DockerBundle.message("DockerRegistryServiceViewContributor.contributor.descriptor.name"), DockerIcons.Docker_toolwin
  ) {}

  /**
   * A missing manager yields an empty list, so the group simply shows no registries.
   */
  override fun getServices(project: Project): List<DockerRegistryRootInterface> {
    return DockerRegistryManagerProxy.getInstance().getManager()?.getDockerRegistryPresentations() ?: emptyList()
  }

  /**
   * Delegation keeps the presentation of each registry node inside the node itself.
   */
  override fun getServiceDescriptor(project: Project, service: DockerRegistryRootInterface): ServiceViewDescriptor =
    service.getNodeViewDescriptor(project)
}
