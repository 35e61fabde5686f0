// Stand-in for the IDE platform: how a run is executed (Run, Debug, ...), and a run configuration as
// the run list keeps it.
package com.intellij.execution

import com.intellij.execution.configurations.RunConfiguration

class Executor(val id: String)

interface RunnerAndConfigurationSettings {
  val configuration: RunConfiguration
}
