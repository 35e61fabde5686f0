/*
 * Finds the ijent binaries archive, unpacks it into a local cache, and copies the requested
 * binaries from it into a target directory. The version comes from the community root's dependency
 * properties. It becomes a Maven artifact address, and resolveAndExtractToCacheLocation returns
 * the extracted root. downloadIjent then picks files by name from that root.
 * binaryFilePluginResources maps a resource key to the file names a caller can pass in as the list
 * to copy. Nothing is kept between calls, so each downloadIjent call resolves the archive again.
 */
package com.intellij.platform.commercial.dependencies

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import kotlin.io.path.createParentDirectories
import kotlin.io.path.exists
import org.jetbrains.intellij.build.dependencies.BuildDependenciesCommunityRoot
import org.jetbrains.intellij.build.dependencies.BuildDependenciesDownloader
import org.jetbrains.intellij.build.resolveAndExtractToCacheLocation

object IjentDownloader {

  /**
   * Each key pairs a resource name with a platform and architecture, and each list names files
   * inside the extracted archive. For one platform, the distribution entry and its
   * additionalBinaries entry share no file name and together cover all seven binaries. For
   * windows-x86_64, for example, the x86_64 Windows executable is only in the distribution list
   * and the aarch64 one only in additionalBinaries.
   */
  val binaryFilePluginResources = mapOf(
    "ijent.distribution-linux-x86_64" to listOf(
      "ijent-x86_64-unknown-linux-musl-release",
      "ijent-aarch64-unknown-linux-musl-release"
    ),
    "intellij.platform.ijent.additionalBinaries-linux-x86_64" to listOf(
      "ijent-x86_64-pc-windows-gnullvm-release.exe",
      "ijent-aarch64-pc-windows-gnullvm-release.exe",
      "ijent-x86_64-apple-darwin-release",
      "ijent-aarch64-apple-darwin-release",
      "ijent-armv7-unknown-linux-musleabihf-release",
    ),

    "ijent.distribution-linux-arm64" to listOf(
      "ijent-x86_64-unknown-linux-musl-release",
      "ijent-aarch64-unknown-linux-musl-release"
    ),
    "intellij.platform.ijent.additionalBinaries-linux-arm64" to listOf(
      "ijent-x86_64-pc-windows-gnullvm-release.exe",
      "ijent-aarch64-pc-windows-gnullvm-release.exe",
      "ijent-x86_64-apple-darwin-release",
      "ijent-aarch64-apple-darwin-release",
      "ijent-armv7-unknown-linux-musleabihf-release",
    ),

    "ijent.distribution-windows-x86_64" to listOf(
      "ijent-x86_64-unknown-linux-musl-release",
      "ijent-aarch64-unknown-linux-musl-release",
      "ijent-x86_64-pc-windows-gnullvm-release.exe"
    ),
    "intellij.platform.ijent.additionalBinaries-windows-x86_64" to listOf(
      "ijent-aarch64-pc-windows-gnullvm-release.exe",
      "ijent-x86_64-apple-darwin-release",
      "ijent-aarch64-apple-darwin-release",
      "ijent-armv7-unknown-linux-musleabihf-release",
    ),

    "ijent.distribution-windows-arm64" to listOf(
      "ijent-x86_64-unknown-linux-musl-release",
      "ijent-aarch64-unknown-linux-musl-release",
      "ijent-aarch64-pc-windows-gnullvm-release.exe"
    ),
    "intellij.platform.ijent.additionalBinaries-windows-arm64" to listOf(
      "ijent-x86_64-pc-windows-gnullvm-release.exe",
      "ijent-x86_64-apple-darwin-release",
      "ijent-aarch64-apple-darwin-release",
      "ijent-armv7-unknown-linux-musleabihf-release",
    ),

    "ijent.distribution-mac-x86_64" to listOf(
      "ijent-x86_64-unknown-linux-musl-release",
      "ijent-aarch64-unknown-linux-musl-release",
      "ijent-x86_64-apple-darwin-release"
    ),
    "intellij.platform.ijent.additionalBinaries-mac-x86_64" to listOf(
      "ijent-x86_64-pc-windows-gnullvm-release.exe",
      "ijent-aarch64-pc-windows-gnullvm-release.exe",
      "ijent-aarch64-apple-darwin-release",
      "ijent-armv7-unknown-linux-musleabihf-release"
    ),

    "ijent.distribution-mac-arm64" to listOf(
      "ijent-x86_64-unknown-linux-musl-release",
      "ijent-aarch64-unknown-linux-musl-release",
      "ijent-aarch64-apple-darwin-release",
    ),
    "intellij.platform.ijent.additionalBinaries-mac-arm64" to listOf(
      "ijent-x86_64-pc-windows-gnullvm-release.exe",
      "ijent-aarch64-pc-windows-gnullvm-release.exe",
      "ijent-x86_64-apple-darwin-release",
      "ijent-armv7-unknown-linux-musleabihf-release",
    ),
  )

  fun resolveIjentBinariesRoot(
    communityRoot: BuildDependenciesCommunityRoot,
  ): Path {
    // Changing ijentVersion in the properties changes the artifact address built below, so a
    // different archive is fetched.
    val ijentVersion = BuildDependenciesDownloader.getDependencyProperties(communityRoot).get("ijentVersion")

    // The address is built from a repository base, the group, the artifact id, the version and the
    // tar.gz extension.
    val url = BuildDependenciesDownloader.getUriForMavenArtifact(
      "https://cache-redirector.jetbrains.com/intellij-dependencies",
      "com.intellij.platform.ijent",
      "ijent",
      ijentVersion,
      "tar.gz");

    // Returns the directory the archive was extracted into; callers resolve plain file names
    // against it.
    return resolveAndExtractToCacheLocation(url.toString(), communityRoot)
  }

  fun downloadIjent(
    communityRoot: BuildDependenciesCommunityRoot,
    targetDir: Path,
    filenames: List<String>,
  ) {
    // The archive is resolved once before the loop, so every file is taken from the same extracted
    // root.
    val binariesRoot = resolveIjentBinariesRoot(communityRoot)
    for (fileName in filenames) {
      val src = binariesRoot.resolve(fileName)
      // Names missing from the archive are skipped silently, so an unknown name produces neither
      // an error nor a file.
      if (src.exists()) {
        val dst = targetDir.resolve(fileName)
        // Needed when targetDir does not exist yet or fileName contains subdirectories.
        dst.createParentDirectories()
        // REPLACE_EXISTING lets repeated runs overwrite earlier copies instead of failing because
        // the file already exists.
        Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING)
      }
    }
  }
}
