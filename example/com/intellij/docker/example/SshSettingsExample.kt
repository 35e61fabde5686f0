package com.intellij.docker.example

import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.ProjectManager
import com.intellij.ssh.ui.unified.SshConfigsConfigurable
import javax.swing.SwingUtilities

/**
 * Opens the SSH Configurations settings page as the IDE's Settings dialog does, for a project in the current folder.
 */
fun openSshSettings() {
  val project = ProjectManager.openProject("example", System.getProperty("user.dir"))
  SwingUtilities.invokeAndWait { ShowSettingsUtil.getInstance().showSettingsDialog(project, SshConfigsConfigurable::class.java) }
}
