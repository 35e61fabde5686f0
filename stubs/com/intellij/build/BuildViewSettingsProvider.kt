// Stand-in for the IDE platform: settings of the build view that shows an external-system run.
package com.intellij.build

interface BuildViewSettingsProvider {
  /** True when the run shows its console only, without the build view's execution tree. */
  fun isExecutionViewHidden(): Boolean
}
