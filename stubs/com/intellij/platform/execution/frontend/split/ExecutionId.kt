// Stand-in for the IDE platform: the execution id that a frontend data context carries for the run
// whose view it comes from.
package com.intellij.platform.execution.frontend.split

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey

val EXECUTION_ID_KEY: DataKey<Long> = DataKey.create("executionId")

fun getExecutionId(dataContext: DataContext): Long? = dataContext.getData(EXECUTION_ID_KEY)
