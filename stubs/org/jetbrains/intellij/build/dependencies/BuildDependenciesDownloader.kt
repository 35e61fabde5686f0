// Stand-in for the build-dependencies library: the dependency versions of a community root and the
// addresses of Maven artifacts.
package org.jetbrains.intellij.build.dependencies

import java.net.URI
import java.util.Properties
import kotlin.io.path.inputStream

object BuildDependenciesDownloader {
  fun getDependencyProperties(communityRoot: BuildDependenciesCommunityRoot): DependenciesProperties = DependenciesProperties(communityRoot)

  fun getUriForMavenArtifact(mavenRepository: String, groupId: String, artifactId: String, version: String, packaging: String): URI =
    URI("${mavenRepository.trimEnd('/')}/${groupId.replace('.', '/')}/$artifactId/$version/$artifactId-$version.$packaging")
}

/** The versions written in `dependencies.properties` at the community root. */
class DependenciesProperties(communityRoot: BuildDependenciesCommunityRoot) {
  private val properties = Properties().apply { communityRoot.communityRoot.resolve("dependencies.properties").inputStream().use { load(it) } }

  fun get(key: String): String = properties.getProperty(key) ?: error("'$key' is not in dependencies.properties")
}
