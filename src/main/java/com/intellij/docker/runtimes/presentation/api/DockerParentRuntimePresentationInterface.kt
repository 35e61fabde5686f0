/*
 * Lets a runtime presentation expose nested child presentations, so runtimes can form a tree.
 */
package com.intellij.docker.runtimes.presentation.api

interface DockerParentRuntimePresentationInterface : DockerRuntimePresentationInterface {
  val children: List<DockerRuntimePresentationInterface>
}
