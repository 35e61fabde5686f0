// Stand-in for the IDE platform: a suite or a test of a run read from its process's output, with the
// location URL the output gave it.
package com.intellij.execution.testframework.sm.runner

import com.intellij.execution.testframework.AbstractTestProxy

class SMTestProxy(name: String, val locationUrl: String?) : AbstractTestProxy(name)
