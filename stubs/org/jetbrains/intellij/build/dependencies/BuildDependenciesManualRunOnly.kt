// Stand-in for the build-dependencies library: the community root of a program run by hand is the
// working directory.
package org.jetbrains.intellij.build.dependencies

import java.nio.file.Path

object BuildDependenciesManualRunOnly {
  @JvmStatic
  fun getCommunityRootFromWorkingDirectory(): BuildDependenciesCommunityRoot = BuildDependenciesCommunityRoot(Path.of("").toAbsolutePath())
}
