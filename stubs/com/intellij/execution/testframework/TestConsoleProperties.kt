// Stand-in for the IDE platform: the settings of a test run's console: what ran, in which test
// framework, with which executor, and whether its test tree is id-based (nodes name their parent by id).
package com.intellij.execution.testframework

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration

open class TestConsoleProperties(val configuration: RunConfiguration, val testFrameworkName: String, val executor: Executor) {
  var idBasedTestTree: Boolean = false
}
