/*
 * Builds test consoles for external-system tasks of the thin-client system whose backend process
 * model names a test framework. attachExecutionConsole reads that model from the task's user data
 * and combines it with the execution environment into ThinClientTestConsoleProperties. It then
 * creates and initializes a ThinClientTestsExecutionConsole for the framework and attaches it to
 * the process handler, so process events reach the test tree. Raw output text is ignored here, and
 * restarting offers the rerun-failed-tests action.
 */
package com.intellij.platform.smRunner.frontend.split

import com.intellij.build.BuildViewSettingsProvider
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.externalSystem.execution.ExternalSystemExecutionConsoleManager
import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTask
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.intellij.platform.execution.frontend.split.ThinClientExternalSystemHost
import com.intellij.platform.execution.frontend.split.ThinClientExternalSystemManager
import com.intellij.platform.smRunner.frontend.split.tests.ThinClientTestConsoleProperties
import com.jetbrains.codeWithMe.model.BackendRunProcessModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

internal class ThinClientTestsExecutionConsoleManager : ExternalSystemExecutionConsoleManager<ExecutionConsole, ProcessHandler>, BuildViewSettingsProvider {
  override fun getExternalSystemId(): ProjectSystemId {
    return ThinClientExternalSystemManager.SYSTEM_ID
  }

  override fun attachExecutionConsole(
    project: Project,
    task: ExternalSystemTask,
    env: ExecutionEnvironment?,
    processHandler: ProcessHandler?
  ): ExecutionConsole? {
    // A missing environment or handler, or a task that cannot carry user data, means no console is
    // made.
    if (task !is UserDataHolder || env == null || processHandler == null) return null

    val processModel = task.getUserData(ThinClientExternalSystemHost.PROCESS_MODEL)
    val testFramework = processModel?.testFramework
    // Applies the same test as isApplicableFor: a missing model or a null or empty framework name
    // yields no console.
    if (processModel == null || testFramework.isNullOrEmpty()) return null

    // Prefers the configuration from the run settings over the environment's run profile; if the
    // chosen object is not a RunConfiguration, null is returned.
    val runProfile = (env.runnerAndConfigurationSettings?.configuration ?: env.runProfile) as? RunConfiguration ?: return null

    val lifetimeDefinition = LifetimeDefinition()
    processHandler.addProcessListener(object : ProcessAdapter() {
      override fun processTerminated(event: ProcessEvent) {
        lifetimeDefinition.terminate()
      }
    })

    val properties = ThinClientTestConsoleProperties(runProfile,
                                                     env.executor,
                                                     env.executionId,
                                                     testFramework,
                                                     processModel.consoleTextControlId)
    // Carries the backend model's idBased flag into the console properties.
    properties.idBasedTestTree = processModel.idBased

    // The splitter property name is derived from the framework name.
    val splitterPropertyName = SMTestRunnerConnectionUtil.getSplitterPropertyName(testFramework)
    val console = ThinClientTestsExecutionConsole(properties, splitterPropertyName)

    // Initialization comes before attachToProcess, so the view is set up for testFramework before
    // it is connected to the handler.
    SMTestRunnerConnectionUtil.initConsoleView(console, testFramework)

    console.attachToProcess(processHandler)

    return console
  }

  /**
   * Left empty: this manager forwards no output text; the console receives process events only
   * through the handler it was attached to.
   */
  override fun onOutput(executionConsole: ExecutionConsole, processHandler: ProcessHandler, text: String, processOutputType: Key<*>) {
  }

  /**
   * True only for tasks that carry user data whose process model has a non-empty testFramework;
   * every other task gives false.
   */
  override fun isApplicableFor(task: ExternalSystemTask): Boolean {
    if (task is UserDataHolder) {
      val processModel = task.getUserData(ThinClientExternalSystemHost.PROCESS_MODEL)
      if (processModel == null || processModel.testFramework.isNullOrEmpty()) {
        return false
      }
      else {
        return true
      }
    }
    return false
  }

  /**
   * Offers only the RerunFailedTests action, looked up by its id on each call.
   */
  override fun getRestartActions(consoleView: ExecutionConsole): Array<AnAction> {
    val rerunFailedTestsAction = ActionManager.getInstance().getAction("RerunFailedTests")!!
    return arrayOf(rerunFailedTestsAction)
  }

  /**
   * Reports the execution view as hidden, as the console class does.
   */
  override fun isExecutionViewHidden(): Boolean {
    return true
  }
}
