// Stand-in for the IDE platform: a node of a test run's tree (the run, a suite or a test), with its
// state and the output printed while it ran, its children's included.
package com.intellij.execution.testframework

import com.intellij.openapi.actionSystem.DataKey
import javax.swing.tree.DefaultMutableTreeNode

abstract class AbstractTestProxy(val name: String) : DefaultMutableTreeNode() {
  /** running, passed, failed or terminated. */
  var state: String = "running"

  val output: StringBuilder = StringBuilder()

  override fun toString(): String = "$name [$state]"

  companion object {
    @JvmField
    val DATA_KEY: DataKey<AbstractTestProxy> = DataKey.create("testProxy")
  }
}
