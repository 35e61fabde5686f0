// Stand-in for the IDE platform: one execution of a run profile with an executor; each gets a new id.
package com.intellij.execution.runners

import com.intellij.execution.Executor
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.RunProfile
import java.util.concurrent.atomic.AtomicLong

class ExecutionEnvironment(
  val executor: Executor,
  val runProfile: RunProfile,
  val runnerAndConfigurationSettings: RunnerAndConfigurationSettings? = null,
) {
  val executionId: Long = lastExecutionId.incrementAndGet()

  private companion object {
    val lastExecutionId = AtomicLong()
  }
}
