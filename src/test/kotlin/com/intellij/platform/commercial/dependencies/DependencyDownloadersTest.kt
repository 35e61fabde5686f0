/*
 * Tests three dependency downloaders against a local mirror directory laid out like the remote
 * repository. Each test writes its inputs (a module file, dependencies.properties, an archive or
 * plain files) under the temporary directory, runs the downloader and checks what lands on disk.
 * Reading mirror also points the JVM-wide build.dependencies.mirror property at it, and
 * clearMirror removes that property after every test.
 */
package com.intellij.platform.commercial.dependencies

import java.io.FileOutputStream
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.util.zip.GZIPOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.io.path.createDirectories
import kotlin.io.path.createParentDirectories
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.readText
import kotlin.io.path.writeText
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.jetbrains.intellij.build.dependencies.BuildDependenciesCommunityRoot
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class DependencyDownloadersTest {
  @TempDir
  lateinit var dir: Path

  private val root by lazy { BuildDependenciesCommunityRoot(dir.resolve("community").createDirectories()) }
  /**
   * Reading this value sets the mirror property as a side effect. A downloader running in this JVM
   * therefore sees the mirror only after the test has touched mirror, as each test here does
   * before calling it.
   */
  private val mirror by lazy { dir.resolve("mirror").also { System.setProperty("build.dependencies.mirror", it.toString()) } }

  @AfterEach
  fun clearMirror() {
    System.clearProperty("build.dependencies.mirror")
  }

  /**
   * Overwrites, on every call, the module file of the stubs library under dir/libraries, a sibling
   * of the community root, where getQuicheVersion is expected to find it.
   */
  private fun moduleFile(mavenId: String) = dir.resolve("libraries/quiche-jna-stubs/intellij.libraries.quiche.jna.stubs.iml").createParentDirectories().writeText(
    """<module><component name="NewModuleRootManager"><orderEntry type="module-library"><library name="quiche-jna-stubs" type="repository">
      <properties maven-id="$mavenId"/></library></orderEntry></component></module>""")

  @Test
  fun `the quiche version is the text after the last colon of the module library's Maven id`() {
    assertThrows<NoSuchFileException> { QuicheDependencyDownloader.getQuicheVersion(root) }
    moduleFile("com.jetbrains.quiche:quiche-jna-stubs:0.22.1")
    assertEquals("0.22.1", QuicheDependencyDownloader.getQuicheVersion(root))
    // An id with no colon yields the whole string.
    moduleFile("0.23")
    assertEquals("0.23", QuicheDependencyDownloader.getQuicheVersion(root))
  }

  @Test
  fun `main fetches the quiche archive from the mirror, extracts it and prints where`() {
    moduleFile("com.jetbrains.quiche:quiche-jna-stubs:0.22.1")
    val zip = mirror.resolve("intellij-dependencies/com/jetbrains/quiche/quiche-bin/0.22.1/quiche-bin-0.22.1.zip").createParentDirectories()
    ZipOutputStream(FileOutputStream(zip.toFile())).use { it.putNextEntry(ZipEntry("linux-x86-64/libquiche.so")); it.write("so".toByteArray()) }
    val java = Path.of(System.getProperty("java.home"), "bin", "java").toString()
    // main gets no arguments, so the -D flag supplies the mirror and the working directory ties
    // the child JVM to this community root.
    val process = ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "-Dbuild.dependencies.mirror=$mirror", QuicheDependencyDownloader::class.java.name)
      .directory(root.communityRoot.toFile()).redirectErrorStream(true).start()
    // Reading to end of stream before waitFor keeps the child from blocking on a full pipe.
    // Because stderr is merged in, any extra output line fails the equality below.
    val output = process.inputStream.bufferedReader().readText()
    process.waitFor()
    val extracted = root.communityRoot.resolve("build/download/intellij-dependencies/com/jetbrains/quiche/quiche-bin/0.22.1/quiche-bin-0.22.1")
    assertEquals("Quiche is at $extracted\n", output)
    assertEquals("so", extracted.resolve("linux-x86-64/libquiche.so").readText())
  }

  @Test
  fun `ijent copies the named binaries of one platform from the extracted archive, skipping unknown names`() {
    root.communityRoot.resolve("dependencies.properties").writeText("ijentVersion=1.2\n")
    val archive = mirror.resolve("intellij-dependencies/com/intellij/platform/ijent/ijent/1.2/ijent-1.2.tar.gz").createParentDirectories()
    TarArchiveOutputStream(GZIPOutputStream(FileOutputStream(archive.toFile()))).use { tar ->
      for (name in IjentDownloader.binaryFilePluginResources.values.flatten().toSet()) {
        tar.putArchiveEntry(TarArchiveEntry(name).apply { size = name.length.toLong() })
        tar.write(name.toByteArray())
        tar.closeArchiveEntry()
      }
    }
    val files = IjentDownloader.binaryFilePluginResources.getValue("ijent.distribution-windows-x86_64")
    IjentDownloader.downloadIjent(root, dir.resolve("target"), files + "ijent-unknown")
    assertEquals(files.sorted(), dir.resolve("target").listDirectoryEntries().map { it.fileName.toString() }.sorted())
    // Each entry holds its own name, so this checks a copied file's content. It needs the Windows
    // list to have at least three entries.
    assertEquals(files[2], dir.resolve("target").resolve(files[2]).readText())
  }

  @Test
  fun `the msys2 ssh agent files of the build version are downloaded into the target directory`() {
    root.communityRoot.resolve("dependencies.properties").writeText("msysSshAgentBuild=9\n")
    for (name in Msys2SshAgentDownloader.FILE_LIST) {
      mirror.resolve("files/p/ij/intellij-build-dependencies/msys-ssh-agent/9/$name").createParentDirectories().writeText(name)
    }
    val target = dir.resolve(Msys2SshAgentDownloader.TARGET_DIR_NAME)
    Msys2SshAgentDownloader.download(target, root)
    assertEquals(Msys2SshAgentDownloader.FILE_LIST.sorted(), target.listDirectoryEntries().map { it.fileName.toString() }.sorted())
    assertEquals("ssh-agent.exe", target.resolve("ssh-agent.exe").readText())
  }
}
