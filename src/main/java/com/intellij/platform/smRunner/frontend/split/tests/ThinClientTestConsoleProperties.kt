/*
 * Console properties of a test run that the thin client shows: besides the run configuration, executor
 * and framework, the execution id of the backend's run model, the backend console's text control, and
 * the run model that hears which test is selected.
 */
package com.intellij.platform.smRunner.frontend.split.tests

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.testframework.TestConsoleProperties
import com.jetbrains.codeWithMe.model.TestsRunModel
import com.jetbrains.rd.ide.model.TextControlId

internal class ThinClientTestConsoleProperties(
  runConfiguration: RunConfiguration,
  executor: Executor,
  val runModelExecutionId: Long,
  testFramework: String,
  val textControlId: TextControlId?,
) : TestConsoleProperties(runConfiguration, testFramework, executor) {
  val testsRunModel: TestsRunModel = TestsRunModel()
}
