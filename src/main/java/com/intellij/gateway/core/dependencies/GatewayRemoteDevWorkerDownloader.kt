/*
 * Supplies remote-development worker binaries by finding the community root from the working
 * directory and returning the path the dependencies downloader extracts them to.
 */
package com.intellij.gateway.core.dependencies

import com.intellij.platform.commercial.dependencies.RemoteDevelopmentDependenciesDownloader
import com.jetbrains.gateway.ssh.RemoteDevWorkerDownloader
import org.jetbrains.intellij.build.dependencies.BuildDependenciesManualRunOnly
import java.nio.file.Path

internal class GatewayRemoteDevWorkerDownloader : RemoteDevWorkerDownloader {
  override suspend fun download(): Path {
    // The result depends on the process's working directory, so this must run from inside the
    // source checkout.
    val communityRoot = BuildDependenciesManualRunOnly.getCommunityRootFromWorkingDirectory()
    return RemoteDevelopmentDependenciesDownloader.downloadAndExtractBinaries(communityRoot)
  }
}
