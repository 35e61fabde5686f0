// Stand-in for the IDE platform: the protocol's models of the backend's runs, as the frontend sees them.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.ide.model.ActionTimestampModel
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.util.reactive.Signal

/**
 * A backend process shown in the frontend: the test framework its run reports in (null or empty when it
 * is no test run), the backend console it prints to, and whether its test tree is id-based.
 */
data class BackendRunProcessModel(val testFramework: String?, val consoleTextControlId: TextControlId?, val idBased: Boolean)

/** The test selected in a run's console: the run's execution id and the test's backend location. */
data class TestSelectionModel(val executionId: Long, val location: String?) : ActionTimestampModel()

/** A test run on the backend; [select] tells it which test the frontend selected. */
class TestsRunModel {
  val select: Signal<TestSelectionModel> = Signal()
}
