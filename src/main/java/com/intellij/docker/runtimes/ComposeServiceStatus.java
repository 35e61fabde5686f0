package com.intellij.docker.runtimes;

import kotlinx.serialization.Serializable;

import org.jetbrains.annotations.ApiStatus;

/**
 * Constant names are part of the serialized form; renaming or removing one breaks reading data
 * stored earlier.
 */
@Serializable
@ApiStatus.Obsolete
public enum ComposeServiceStatus {
  // containers with the same service name have started
  UP,
  STOPPED,
  // an error happened: not all containers started
  ERROR,
  // there are no containers for this service in this docker compose project
  WITHOUT_CONTAINERS,

  /**
   * Health states are kept apart from the run states above them.
   */
  HEALTHY,
  UNHEALTHY
}
