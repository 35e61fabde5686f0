// Stand-in for the IDE platform: makes the console of a test run that the frontend shows from the
// run's parameters (rather than from an external-system task); plugin.xml registers the makers.
package com.intellij.platform.execution.frontend.split.tests

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.TextControlId

interface FrontendTestConsoleSupport {
  fun createConsole(
    project: Project,
    runConfiguration: RunConfiguration,
    executor: Executor,
    executionId: Long,
    testFramework: String,
    idBased: Boolean,
    textControlId: TextControlId?,
    processHandler: ProcessHandler?,
  ): FrontendTestConsole

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<FrontendTestConsoleSupport> = ExtensionPointName.create("com.intellij.frontendTestConsoleSupport")
  }
}

/** A test run's console and the actions shown with it. */
class FrontendTestConsole(val consoleView: ExecutionConsole, val actions: List<AnAction>)
