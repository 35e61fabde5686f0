// The start: does the host IDE's part and no more. Boots the IDE stand-in with the plug-in's
// plugin.xml, opens a project in the working directory and opens its Services window.
package com.intellij.docker.example

import com.intellij.execution.services.ServiceViewManager
import com.intellij.openapi.project.ProjectManager
import java.nio.file.Path
import javax.swing.SwingUtilities

fun main(args: Array<String>) {
  val project = ProjectManager.getInstance().openProject("example", Path.of("").toAbsolutePath().toString())
  SwingUtilities.invokeLater { ServiceViewManager.getInstance(project).showServices() }
}
