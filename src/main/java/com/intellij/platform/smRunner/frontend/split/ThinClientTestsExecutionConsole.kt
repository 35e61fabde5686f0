/*
 * Test-results console for a split frontend that reports its execution view as hidden. When this
 * process is the controller, it swaps in a printer that fires the selected test's decoded location
 * on the backend run model as a TestSelectionModel. That printer does not run the base selection
 * handling. Other processes keep the inherited printer.
 */
package com.intellij.platform.smRunner.frontend.split

import com.intellij.build.BuildViewSettingsProvider
import com.intellij.execution.testframework.AbstractTestProxy
import com.intellij.execution.testframework.TestConsoleProperties
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.execution.testframework.ui.TestsOutputConsolePrinter
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.intellij.platform.smRunner.frontend.split.tests.ThinClientTestConsoleProperties
import com.intellij.remoteDev.tests.sm.SMTestFrameworkProtocolUtil
import com.jetbrains.codeWithMe.model.TestSelectionModel

internal class ThinClientTestsExecutionConsole(consoleProperties: TestConsoleProperties, splitterProperty: String) :
  SMTRunnerConsoleView(consoleProperties, splitterProperty), BuildViewSettingsProvider {

  /**
   * Falls back to the inherited printer whenever myPrinter is null. That happens off the
   * controller, and also for any call made before this property's initializer runs, because Kotlin
   * initializes subclass properties after the superclass constructor.
   */
  override fun getPrinter(): TestsOutputConsolePrinter {
    return myPrinter ?: super.getPrinter()
  }

  private val myPrinter: TestsOutputConsolePrinter? =
    if (FrontendProcessInfo.isController()) {
      object : TestsOutputConsolePrinter(this@ThinClientTestsExecutionConsole, properties, null) {
        override fun updateOnTestSelected(test: AbstractTestProxy?) {
          // Assumes the console was built with ThinClientTestConsoleProperties and that the
          // selected test is a non-null SMTestProxy; other values make these casts throw.
          val properties = consoleProperties as ThinClientTestConsoleProperties
          val selectedLocation = SMTestFrameworkProtocolUtil.decodeLocationUrl((test as SMTestProxy).locationUrl)
          properties.testsRunModel.select.fire(TestSelectionModel(properties.runModelExecutionId, selectedLocation))
        }
      }
    }
    else {
      null
    }

  override fun isExecutionViewHidden(): Boolean {
    return true
  }
}
