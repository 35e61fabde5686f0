package com.intellij.docker.example

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.openapi.externalSystem.execution.ExternalSystemExecutionConsoleManager
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTask
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.platform.execution.frontend.split.ThinClientExternalSystemHost
import com.intellij.platform.smRunner.frontend.split.tests.ThinClientTestConsoleProperties
import com.jetbrains.codeWithMe.model.BackendRunProcessModel
import javax.swing.JFrame
import javax.swing.SwingUtilities

/** A made-up test run: service messages as the test runner reads them, and a line of output. */
private const val TEST_RUN = """
echo "##teamcity[testSuiteStarted name='MathTest' locationHint='backend://java%3Asuite%3A%2F%2FMathTest']"
echo "##teamcity[testStarted name='adds' locationHint='backend://java%3Atest%3A%2F%2FMathTest%2Fadds']"
sleep 1; echo "2 + 2 = 4"
echo "##teamcity[testFinished name='adds']"
echo "##teamcity[testStarted name='divides' locationHint='backend://java%3Atest%3A%2F%2FMathTest%2Fdivides']"
sleep 1; echo "##teamcity[testFailed name='divides' message='expected 2 but was 3']"
echo "##teamcity[testFinished name='divides']"
echo "##teamcity[testSuiteFinished name='MathTest']"
"""

/**
 * Plays the IDE for a test run shown in the thin client: starts [command], or a process that prints a made-up
 * test run, wraps it as a task with a process model, and shows the console that plugin.xml's console managers
 * give it. Selecting a test prints the location the backend gets.
 */
fun showTestConsole(command: List<String>) {
  val project = ProjectManager.openProject("example", System.getProperty("user.dir"))
  val task = object : UserDataHolderBase(), ExternalSystemTask {}
  task.putUserData(ThinClientExternalSystemHost.PROCESS_MODEL, BackendRunProcessModel("JUnit", null, false))
  val environment = ExecutionEnvironment(Executor("Run"), object : RunConfiguration {})
  val processHandler = OSProcessHandler(ProcessBuilder(command.ifEmpty { listOf("sh", "-c", TEST_RUN) }).start())
  val console = ExternalSystemExecutionConsoleManager.EP_NAME.extensionList.first { it.isApplicableFor(task) }
    .attachExecutionConsole(project, task, environment, processHandler)!!
  ((console as SMTRunnerConsoleView).properties as ThinClientTestConsoleProperties).testsRunModel.select.advise {
    println("Selected test at ${it.location} (execution ${it.executionId})")
  }
  SwingUtilities.invokeLater {
    JFrame(command.joinToString(" ").ifEmpty { "MathTest" }).apply {
      defaultCloseOperation = JFrame.EXIT_ON_CLOSE
      contentPane.add(console.component)
      setSize(700, 300)
      isVisible = true
    }
  }
  processHandler.startNotify()
}
