// Stand-in for the build-dependencies library: reads module (.iml) files.
package org.jetbrains.intellij.build.dependencies

import java.nio.file.Path
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.io.path.inputStream
import org.w3c.dom.Element

object BuildDependenciesUtil {
  /** The `maven-id` of the module library [libraryName] declared in the module file [iml]. */
  fun getModuleLibraryMavenId(iml: Path, libraryName: String): String {
    val libraries = iml.inputStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.getElementsByTagName("library")
    val library = (0 until libraries.length).map { libraries.item(it) as Element }.firstOrNull { it.getAttribute("name") == libraryName }
    return (library?.getElementsByTagName("properties")?.item(0) as Element?)?.getAttribute("maven-id")
           ?: error("No Maven library '$libraryName' in $iml")
  }
}
