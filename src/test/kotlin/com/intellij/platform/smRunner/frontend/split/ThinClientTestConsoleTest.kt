/*
 * Exercises the split-mode test console through its registered extensions: the external-system
 * console manager, the frontend test console support and the action timestamp model provider.
 * Tasks carry a BackendRunProcessModel in user data, and TestProcess feeds service messages into
 * the console as stdout. Empty invokeAndWait calls let the console's queued Swing updates run
 * before the tree is read.
 */
package com.intellij.platform.smRunner.frontend.split

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.testframework.AbstractTestProxy
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.SimpleDataContext
import com.intellij.openapi.externalSystem.execution.ExternalSystemExecutionConsoleManager
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTask
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.platform.execution.frontend.split.EXECUTION_ID_KEY
import com.intellij.platform.execution.frontend.split.ThinClientExternalSystemHost
import com.intellij.platform.execution.frontend.split.tests.FrontendTestConsoleSupport
import com.intellij.platform.smRunner.frontend.split.tests.ThinClientTestConsoleProperties
import com.jetbrains.codeWithMe.model.BackendRunProcessModel
import com.jetbrains.codeWithMe.model.TestSelectionModel
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rdclient.actions.cwm.ActionTimestampModelProvider
import javax.swing.SwingUtilities
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ThinClientTestConsoleTest {
  private val project = ProjectManager.openProject("tests", ".")
  private val configuration = object : RunConfiguration {}
  private val environment = ExecutionEnvironment(Executor("Run"), configuration)
  /**
   * single() fails unless exactly one such manager is registered.
   */
  private val manager = ExternalSystemExecutionConsoleManager.EP_NAME.extensionList.single()
  private val adds = "##teamcity[testStarted nodeId='1' parentNodeId='0' name='adds' locationHint='backend://java%3Atest%3A%2F%2FMathTest%2Fadds']\n"

  /**
   * Exposes the protected notifications so a test can push stdout text and end the run at chosen
   * points.
   */
  private class TestProcess : ProcessHandler() {
    fun print(text: String) = notifyTextAvailable(text, ProcessOutputTypes.STDOUT)

    fun end() = notifyProcessTerminated()
  }

  /**
   * The model goes into the task's user data under PROCESS_MODEL. A null model stores null, one of
   * the cases the first test checks.
   */
  private fun task(model: BackendRunProcessModel?) =
    object : UserDataHolderBase(), ExternalSystemTask {}.apply { putUserData(ThinClientExternalSystemHost.PROCESS_MODEL, model) }

  @Test
  fun `a task gets a console only when its process model names a test framework`() {
    // Neither a missing model nor one with an empty framework name qualifies, and no console is
    // attached for either.
    for (model in listOf(null, BackendRunProcessModel("", null, false))) {
      assertFalse(manager.isApplicableFor(task(model)))
      assertNull(manager.attachExecutionConsole(project, task(model), environment, TestProcess()))
    }
    assertTrue(manager.isApplicableFor(task(BackendRunProcessModel("JUnit", null, false))))
  }

  @Test
  fun `a test run's console has the model's properties, shows what its process reports and fires the selected test's location`() {
    val process = TestProcess()
    val textControl = TextControlId("console")
    val console = manager.attachExecutionConsole(project, task(BackendRunProcessModel("JUnit", textControl, true)), environment, process)
      as ThinClientTestsExecutionConsole
    val properties = console.properties as ThinClientTestConsoleProperties
    // The properties carry the environment's execution id plus the model's framework, text control
    // and id-based tree flag.
    assertEquals(listOf(environment.executionId, "JUnit", textControl, true),
                 listOf(properties.runModelExecutionId, properties.testFrameworkName, properties.textControlId, properties.idBasedTestTree))
    val selected = ArrayList<TestSelectionModel>()
    properties.testsRunModel.select.advise { selected += it }

    process.print(adds)
    process.end()
    // An empty task queued after the process events returns only once the tree updates queued
    // before it have run.
    SwingUtilities.invokeAndWait {}
    val test = console.testsRootNode.firstChild as SMTestProxy
    // The test started but never finished before the process ended, so it shows as terminated.
    assertEquals("adds [terminated]", test.toString())
    console.getPrinter().updateOnTestSelected(test)
    // Selecting the test sends exactly one selection, made of the execution id and the decoded
    // location.
    assertEquals(listOf(TestSelectionModel(environment.executionId, "java:test://MathTest/adds")), selected)
  }

  @Test
  fun `restart actions and a frontend test console offer RerunFailedTests`() {
    val rerunFailedTests = ActionManager.getInstance().getAction("RerunFailedTests")!!
    val console = manager.attachExecutionConsole(project, task(BackendRunProcessModel("JUnit", null, false)), environment, TestProcess())!!
    assertArrayEquals(arrayOf(rerunFailedTests), manager.getRestartActions(console))

    val process = TestProcess()
    // Execution id 7 and the id-based flag passed here reappear on the console properties below.
    val frontendConsole = FrontendTestConsoleSupport.EP_NAME.extensionList.single()
      .createConsole(project, configuration, Executor("Run"), 7, "JUnit", true, null, process)
    assertEquals(listOf(rerunFailedTests), frontendConsole.actions)
    val view = frontendConsole.consoleView as SMTRunnerConsoleView
    val properties = view.properties as ThinClientTestConsoleProperties
    assertEquals(listOf(7L, true), listOf(properties.runModelExecutionId, properties.idBasedTestTree))
    process.print(adds)
    SwingUtilities.invokeAndWait {}
    // Without end, the same message leaves the test running.
    assertEquals("adds [running]", view.testsRootNode.firstChild.toString())
  }

  @Test
  fun `an action's timestamp model is the selected test's location in its run, and there is none without one`() {
    val provider = ActionTimestampModelProvider.EP_NAME.extensionList.single()
    // Holds execution id 3 and, when a location is given, a test proxy with that location.
    fun context(locationUrl: String?) = SimpleDataContext(mapOf(
      EXECUTION_ID_KEY.name to 3L,
      AbstractTestProxy.DATA_KEY.name to locationUrl?.let { SMTestProxy("adds", it) },
    ))
    assertEquals(TestSelectionModel(3, "java:test://MathTest/adds"),
                 provider.createTimestampModel("RerunFailedTests", context("backend://java%3Atest%3A%2F%2FMathTest%2Fadds")))
    assertNull(provider.createTimestampModel("RerunFailedTests", context(null)))
    assertNull(provider.createTimestampModel("RerunFailedTests", context("java:test://MathTest/adds")))
  }
}
