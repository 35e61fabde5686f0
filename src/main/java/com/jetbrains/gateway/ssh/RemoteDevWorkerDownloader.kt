/*
 * Supplies the remote-development worker binaries that are deployed to a remote host.
 */
package com.jetbrains.gateway.ssh

import java.nio.file.Path

interface RemoteDevWorkerDownloader {
  /** Returns the local directory that holds the worker binaries. */
  suspend fun download(): Path
}
