/*
 * Creates a frontend test console from explicit run parameters instead of an external-system task.
 * It builds ThinClientTestConsoleProperties carrying the id-based flag, and
 * SMTestRunnerConnectionUtil creates the view for the given framework. The handler is attached
 * when one is passed, and the view is returned together with the rerun-failed-tests action.
 */
package com.intellij.platform.smRunner.frontend.split.tests

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.project.Project
import com.intellij.platform.execution.frontend.split.tests.FrontendTestConsole
import com.intellij.platform.execution.frontend.split.tests.FrontendTestConsoleSupport
import com.jetbrains.rd.ide.model.TextControlId

internal class SmRunnerFrontendTestConsoleSupport : FrontendTestConsoleSupport {
  override fun createConsole(
    project: Project,
    runConfiguration: RunConfiguration,
    executor: Executor,
    executionId: Long,
    testFramework: String,
    idBased: Boolean,
    textControlId: TextControlId?,
    processHandler: ProcessHandler?,
  ): FrontendTestConsole {
    val consoleProperties = ThinClientTestConsoleProperties(
      runConfiguration, executor, executionId, testFramework, textControlId
    ).also {
      it.idBasedTestTree = idBased
    }
    val consoleView = SMTestRunnerConnectionUtil.createConsole(testFramework, consoleProperties)
    // With a null handler the console is returned unattached.
    processHandler?.let {
      consoleView.attachToProcess(it)
    }
    // The action is looked up by id on every call and is the only action in the list.
    val rerunFailedTestsAction = ActionManager.getInstance().getAction("RerunFailedTests")!!
    return FrontendTestConsole(consoleView, listOf(rerunFailedTestsAction))
  }
}
