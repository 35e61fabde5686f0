// Stand-in for the build-dependencies library: the community root of a source checkout, where the
// dependency properties and the download cache live.
package org.jetbrains.intellij.build.dependencies

import java.nio.file.Path

class BuildDependenciesCommunityRoot(val communityRoot: Path)
