package com.intellij.ssh.ui.unified

/**
 * Where a configuration is seen: in every project, or only in the project it was made in.
 */
enum class SshConfigVisibility {
  App,
  Project,
}
