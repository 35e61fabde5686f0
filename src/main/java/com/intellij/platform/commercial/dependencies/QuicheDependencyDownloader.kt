/*
 * Reads the quiche version from the Maven library declared in the quiche JNA stubs module file,
 * then downloads and extracts the matching binaries zip into the cache. getQuicheVersion therefore
 * always runs before the download. main runs the whole step from the current working directory and
 * prints the extracted path.
 */
package com.intellij.platform.commercial.dependencies

import java.nio.file.Path
import java.util.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.intellij.build.dependencies.BuildDependenciesCommunityRoot
import org.jetbrains.intellij.build.dependencies.BuildDependenciesManualRunOnly
import org.jetbrains.intellij.build.dependencies.BuildDependenciesUtil
import org.jetbrains.intellij.build.resolveAndExtractToCacheLocation

@ApiStatus.Internal
object QuicheDependencyDownloader {

  /**
   * Downloads the Quiche binaries archive and extracts it into the cache location.
   *
   * Returns the path of the extracted archive.
   */
  fun downloadQuicheBin(communityRoot: BuildDependenciesCommunityRoot): Path {
    val quicheVersion = getQuicheVersion(communityRoot)

    // The version appears twice, once as a path segment and once in the zip file name.
    val quicheBinUrl = "https://cache-redirector.jetbrains.com/intellij-dependencies/com/jetbrains/quiche/quiche-bin/" +
                       "$quicheVersion/quiche-bin-$quicheVersion.zip"
    return resolveAndExtractToCacheLocation(quicheBinUrl, communityRoot)
  }

  fun getQuicheVersion(communityRoot: BuildDependenciesCommunityRoot): String {
    // The module file is looked up under a libraries directory next to the community root, not
    // inside it.
    val quicheJnaStubsIml = communityRoot.communityRoot.parent
      .resolve("libraries")
      .resolve("quiche-jna-stubs")
      .resolve("intellij.libraries.quiche.jna.stubs.iml")

    val artifactCoordinates = BuildDependenciesUtil.getModuleLibraryMavenId(quicheJnaStubsIml, "quiche-jna-stubs")
    Logger.getLogger(javaClass.name).fine("Quiche JNA stubs artifact coordinates: $artifactCoordinates")

    // Keeps the text after the last colon, so "a:b:c" gives "c". With no colon, lastIndexOf
    // returns -1 and the whole string is returned.
    val quicheVersion = artifactCoordinates.substring(
      startIndex = artifactCoordinates.lastIndexOf(':') + 1
    )
    Logger.getLogger(javaClass.name).fine("Quiche JNA stubs version (build): $quicheVersion")

    return quicheVersion
  }

  @JvmStatic
  fun main(args: Array<String>) {
    // downloadQuicheBin is not suspending, so it runs on a Default dispatcher thread while main
    // blocks until it returns.
    val path = runBlocking(Dispatchers.Default) {
      downloadQuicheBin(BuildDependenciesManualRunOnly.getCommunityRootFromWorkingDirectory())
    }

    println("Quiche is at $path")
  }
}
