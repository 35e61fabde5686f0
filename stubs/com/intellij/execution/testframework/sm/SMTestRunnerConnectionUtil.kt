// Stand-in for the IDE platform: makes and sets up the console of a test run of a test framework.
package com.intellij.execution.testframework.sm

import com.intellij.execution.testframework.TestConsoleProperties
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView

object SMTestRunnerConnectionUtil {
  /** The key under which the console keeps its splitter's place for [testFrameworkName]. */
  @JvmStatic
  fun getSplitterPropertyName(testFrameworkName: String): String = "$testFrameworkName.Splitter.Proportion"

  @JvmStatic
  fun initConsoleView(consoleView: SMTRunnerConsoleView, testFrameworkName: String) {
    consoleView.initUI()
  }

  @JvmStatic
  fun createConsole(testFrameworkName: String, consoleProperties: TestConsoleProperties): SMTRunnerConsoleView =
    SMTRunnerConsoleView(consoleProperties, getSplitterPropertyName(testFrameworkName)).also { initConsoleView(it, testFrameworkName) }
}
