// Stand-in for the IDE platform: prints a test run's output into its console view: the output of the
// selected test (its children's included), or all of it before a test is selected.
package com.intellij.execution.testframework.ui

import com.intellij.execution.testframework.AbstractTestProxy
import com.intellij.execution.testframework.TestConsoleProperties
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView

open class TestsOutputConsolePrinter(
  private val consoleView: SMTRunnerConsoleView,
  properties: TestConsoleProperties,
  private var selectedTest: AbstractTestProxy?,
) {
  fun print(test: AbstractTestProxy, text: String) {
    if (selectedTest == null || test.isNodeAncestor(selectedTest)) consoleView.console.append(text)
  }

  open fun updateOnTestSelected(test: AbstractTestProxy?) {
    selectedTest = test
    consoleView.console.text = test?.output?.toString()
  }
}
