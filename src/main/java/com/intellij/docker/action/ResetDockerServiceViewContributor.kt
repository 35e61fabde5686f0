package com.intellij.docker.action

import com.intellij.docker.view.DockerMainServiceViewContributor
import com.intellij.execution.services.ServiceEventListener
import com.intellij.openapi.project.Project

/**
 * Rebuilds the project's Docker tree, so a changed filter shows at once.
 */
internal fun resetDockerServiceViewContributor(project: Project) {
  project.messageBus
    .syncPublisher(ServiceEventListener.TOPIC)
    .handle(ServiceEventListener.ServiceEvent.createResetEvent(DockerMainServiceViewContributor::class.java))
}
