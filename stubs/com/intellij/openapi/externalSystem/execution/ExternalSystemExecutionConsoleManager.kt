// Stand-in for the IDE platform: makes the console of an external-system task's run; plugin.xml
// registers the managers, and the host asks the first one applicable to the task.
package com.intellij.openapi.externalSystem.execution

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTask
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key

/**
 * Declares the manager that makes and feeds the console of a task's run; in this stub, EP_NAME's
 * managers come from plugin.xml and are built once by its extension point.
 */
interface ExternalSystemExecutionConsoleManager<ExternalSystemExecutionConsole : ExecutionConsole, ExternalSystemProcessHandler : ProcessHandler> {
  fun getExternalSystemId(): ProjectSystemId

  fun attachExecutionConsole(
    project: Project,
    task: ExternalSystemTask,
    env: ExecutionEnvironment?,
    processHandler: ExternalSystemProcessHandler?,
  ): ExternalSystemExecutionConsole?

  fun onOutput(executionConsole: ExternalSystemExecutionConsole, processHandler: ExternalSystemProcessHandler, text: String, processOutputType: Key<*>)

  fun isApplicableFor(task: ExternalSystemTask): Boolean

  fun getRestartActions(consoleView: ExternalSystemExecutionConsole): Array<AnAction>

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<ExternalSystemExecutionConsoleManager<ExecutionConsole, ProcessHandler>> =
      ExtensionPointName.create("com.intellij.externalSystemExecutionConsoleManager")
  }
}
