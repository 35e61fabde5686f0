/*
 * Marks a parent runtime presentation as a group, adding no members of its own.
 */
package com.intellij.docker.runtimes.presentation.api

interface DockerGroupRuntimePresentationInterface : DockerParentRuntimePresentationInterface
