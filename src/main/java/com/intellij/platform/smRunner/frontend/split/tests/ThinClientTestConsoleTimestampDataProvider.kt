/*
 * Supplies an action's timestamp model from its data context: the execution id plus the decoded
 * location of the selected test, packaged as a TestSelectionModel.
 */
package com.intellij.platform.smRunner.frontend.split.tests

import com.intellij.execution.testframework.AbstractTestProxy
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.platform.execution.frontend.split.getExecutionId
import com.intellij.remoteDev.tests.sm.SMTestFrameworkProtocolUtil
import com.jetbrains.codeWithMe.model.TestSelectionModel
import com.jetbrains.rd.ide.model.ActionTimestampModel
import com.jetbrains.rdclient.actions.cwm.ActionTimestampModelProvider

internal class ThinClientTestConsoleTimestampDataProvider : ActionTimestampModelProvider {
  override fun createTimestampModel(actionId: String, dataContext: DataContext): ActionTimestampModel? {
    // Returns null when the context lacks an execution id, when the selection is not an
    // SMTestProxy, or when its location URL does not decode.
    val executionId = getExecutionId(dataContext) ?: return null
    val test = dataContext.getData(AbstractTestProxy.DATA_KEY) as? SMTestProxy ?: return null
    val location = SMTestFrameworkProtocolUtil.decodeLocationUrl(test.locationUrl) ?: return null
    return TestSelectionModel(executionId, location)
  }
}
