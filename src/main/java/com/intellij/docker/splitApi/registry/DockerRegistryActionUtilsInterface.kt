/*
 * Contract with a single method that returns a count of Docker servers.
 */
package com.intellij.docker.splitApi.registry

interface DockerRegistryActionUtilsInterface {
  fun getDockerServersCount(): Int
}
