/*
 * Finds the remote-development worker binaries archive for the version in the community root's
 * dependency properties, unpacks it into the local cache and returns the extracted root.
 */
package com.intellij.platform.commercial.dependencies

import java.nio.file.Path
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.intellij.build.dependencies.BuildDependenciesCommunityRoot
import org.jetbrains.intellij.build.dependencies.BuildDependenciesDownloader
import org.jetbrains.intellij.build.resolveAndExtractToCacheLocation

@ApiStatus.Internal
object RemoteDevelopmentDependenciesDownloader {
  fun downloadAndExtractBinaries(communityRoot: BuildDependenciesCommunityRoot): Path {
    val version = BuildDependenciesDownloader.getDependencyProperties(communityRoot).get("remoteDevWorkerVersion")
    val url = BuildDependenciesDownloader.getUriForMavenArtifact(
      "https://cache-redirector.jetbrains.com/intellij-dependencies",
      "com.jetbrains.gateway",
      "remote-dev-worker",
      version,
      "tar.gz")
    return resolveAndExtractToCacheLocation(url.toString(), communityRoot)
  }
}
