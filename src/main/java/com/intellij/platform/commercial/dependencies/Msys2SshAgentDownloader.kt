/*
 * Downloads a fixed set of msys2 ssh-agent executables and libraries for one build version and
 * copies them into a directory. Both public overloads lead to downloadImpl. It reads the version
 * from the given properties or loads them from the community root. It then fetches every FILE_LIST
 * entry concurrently on virtual threads through the download cache and copies each one into the
 * target directory.
 */
package com.intellij.platform.commercial.dependencies

import java.nio.file.Path
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future
import kotlin.io.path.copyTo
import kotlin.io.path.createDirectories
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.intellij.build.dependencies.BuildDependenciesCommunityRoot
import org.jetbrains.intellij.build.dependencies.BuildDependenciesDownloader
import org.jetbrains.intellij.build.dependencies.DependenciesProperties
import org.jetbrains.intellij.build.downloadFileToCacheLocation

@ApiStatus.Internal
object Msys2SshAgentDownloader {
  const val URL = "https://packages.jetbrains.team/files/p/ij/intellij-build-dependencies/msys-ssh-agent"
  const val TARGET_DIR_NAME = "msys-ssh-agent"

  /**
   * linkedSetOf keeps insertion order, so download tasks are created and their results checked in
   * this order.
   */
  val FILE_LIST: Set<String> = linkedSetOf(
    "id.exe",
    "ssh-agent.exe",
    "ssh-add.exe",
    "msys-2.0.dll",
    "msys-intl-8.dll",
    "msys-iconv-2.dll",
    "msys-gcc_s-seh-1.dll",
    "msys-z.dll",
    "msys-crypto-3.dll"
  )

  /**
   * Downloads msys2 ssh-agent files into [targetDirectory]
   */
  fun download(
    targetDirectory: Path,
    communityRoot: BuildDependenciesCommunityRoot,
  ) {
    downloadImpl(targetDirectory, communityRoot, null)
  }

  /**
   * Lets a caller that already holds loaded properties skip reading them again from communityRoot.
   */
  fun download(
    targetDirectory: Path,
    communityRoot: BuildDependenciesCommunityRoot,
    dependenciesProperties: DependenciesProperties,
  ) {
    downloadImpl(targetDirectory, communityRoot, dependenciesProperties)
  }

  private fun downloadImpl(
    targetDirectory: Path,
    communityRoot: BuildDependenciesCommunityRoot,
    dependenciesProperties: DependenciesProperties?,
  ) {
    targetDirectory.createDirectories()
    val dependenciesProperties = dependenciesProperties?: BuildDependenciesDownloader.getDependencyProperties(communityRoot)
    val version = dependenciesProperties.get("msysSshAgentBuild")

    // invokeAll blocks until every task finishes, and use closes the executor afterwards. Calling
    // get on each Future rethrows the first failure in list order, wrapped in ExecutionException,
    // even if later files succeeded.
    Executors.newVirtualThreadPerTaskExecutor().use { executor ->
      executor.invokeAll(
        FILE_LIST.map { fileName ->
          Callable {
            // Each file address is base, version and file name; the cached copy overwrites any
            // file already in targetDirectory.
            downloadFileToCacheLocation("$URL/$version/$fileName", communityRoot).copyTo(
              target = targetDirectory.resolve(fileName),
              overwrite = true,
            )
          }
        }
      ).forEach(Future<Path>::get)
    }
  }
}
