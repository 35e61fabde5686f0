// The start: does the host IDE's part and no more. Boots the IDE stand-in with the plug-in's
// plugin.xml, opens a project in the working directory and opens its Services window. The argument
// names the host's part for the pieces the Services window does not reach:
//   ssh-settings           the SSH Configurations settings page, as the Settings dialog opens it
//   ssh-eel HOST PORT USER remote execution over SSH, as other IDE parts ask for it
//   test-console [COMMAND...]  the console of COMMAND's test run, else of a made-up one, shown in the thin client
//   deploy image|dockerfile ...  a deployment of an image or a Dockerfile, as a run configuration starts it
package com.intellij.docker.example

import com.intellij.execution.services.ServiceViewManager
import com.intellij.openapi.project.ProjectManager
import java.nio.file.Path
import javax.swing.SwingUtilities

fun main(args: Array<String>) {
  when (args.firstOrNull()) {
    "ssh-settings" -> openSshSettings()
    "ssh-eel" -> runSshEel(args.drop(1))
    "test-console" -> showTestConsole(args.drop(1))
    "deploy" -> runDeployment(args.drop(1))
    else -> {
      val project = ProjectManager.getInstance().openProject("example", Path.of("").toAbsolutePath().toString())
      SwingUtilities.invokeLater { ServiceViewManager.getInstance(project).showServices() }
    }
  }
}
