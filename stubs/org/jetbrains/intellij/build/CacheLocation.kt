// Stand-in for the build-dependencies library: downloads into the cache under the community root
// (build/download, by the URL's path) and extracts zip and tar.gz archives there. The dependency host
// is out of reach, so the system property build.dependencies.mirror names a mirror base (a directory
// or a server URL) that takes the place of every URL's host.
package org.jetbrains.intellij.build

import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.zip.GZIPInputStream
import kotlin.io.path.createDirectories
import kotlin.io.path.createParentDirectories
import kotlin.io.path.inputStream
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream
import org.jetbrains.intellij.build.dependencies.BuildDependenciesCommunityRoot

fun downloadFileToCacheLocation(url: String, communityRoot: BuildDependenciesCommunityRoot): Path {
  val uri = URI(url)
  val mirror = System.getProperty("build.dependencies.mirror")?.let { if ("://" in it) it else Path.of(it).toUri().toString() }
  val target = communityRoot.communityRoot.resolve("build/download${uri.path}").createParentDirectories()
  URI(mirror?.trimEnd('/')?.plus(uri.rawPath) ?: url).toURL().openStream().use { Files.copy(it, target, StandardCopyOption.REPLACE_EXISTING) }
  return target
}

/** Downloads the archive and extracts it into the directory beside it named as the archive less its extension. */
fun resolveAndExtractToCacheLocation(url: String, communityRoot: BuildDependenciesCommunityRoot): Path {
  val archive = downloadFileToCacheLocation(url, communityRoot)
  val name = archive.fileName.toString()
  val target = archive.resolveSibling(name.removeSuffix(".zip").removeSuffix(".tar.gz"))
  archive.inputStream().buffered().use { input ->
    val entries = if (name.endsWith(".zip")) ZipArchiveInputStream(input) else TarArchiveInputStream(GZIPInputStream(input))
    generateSequence { entries.nextEntry }.forEach { entry ->
      val file = target.resolve(entry.name)
      if (entry.isDirectory) file.createDirectories()
      else Files.copy(entries, file.createParentDirectories(), StandardCopyOption.REPLACE_EXISTING)
    }
  }
  return target
}
