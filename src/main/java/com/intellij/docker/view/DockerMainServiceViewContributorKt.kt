@file:JvmName("DockerMainServiceViewContributorKt")

package com.intellij.docker.view

import org.jetbrains.annotations.ApiStatus

/**
 * This is the tool window ID returned by the contributor descriptor.
 */
@ApiStatus.Internal
const val DOCKER_TOOL_WINDOW_ID: String = "Docker"

/**
 * This is the ID of the top-level Docker descriptor.
 */
@ApiStatus.Internal
const val DOCKER_DESCRIPTOR_ID: String = "Docker"
