// Stand-in for the IDE platform: the console of a test run: its tests in a tree on the left, the
// output on the right (see TestsOutputConsolePrinter). It reads the run from its process's output,
// one service message a line, in the plainest form of the test runner's protocol (values without
// quotes in them, no escapes):
//   ##teamcity[testSuiteStarted name='...' locationHint='...']  ##teamcity[testSuiteFinished name='...']
//   ##teamcity[testStarted name='...' locationHint='...']       ##teamcity[testFinished name='...']
//   ##teamcity[testFailed name='...' message='...']
// In an id-based test tree each message also has nodeId='...', and a started one parentNodeId='...',
// which place it; otherwise a message is about the suite or test started last. Any other line is
// output of that one. Tests still running when the process ends are terminated.
package com.intellij.execution.testframework.sm.runner.ui

import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.testframework.AbstractTestProxy
import com.intellij.execution.testframework.TestConsoleProperties
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.execution.testframework.ui.TestsOutputConsolePrinter
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.openapi.util.Key
import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.JSplitPane
import javax.swing.JTextArea
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath

open class SMTRunnerConsoleView(val properties: TestConsoleProperties, private val splitterProperty: String?) : ExecutionConsole {
  val testsRootNode: SMTestProxy = SMTestProxy("Test Results", null)
  val console: JTextArea = JTextArea().apply { isEditable = false }
  private val treeModel = DefaultTreeModel(testsRootNode)
  private val tree = JTree(treeModel)
  private val printer = TestsOutputConsolePrinter(this, properties, null)
  private val nodes = HashMap<String, SMTestProxy>()
  private var current = testsRootNode
  private lateinit var splitPane: JSplitPane

  override val component: JComponent
    get() = splitPane

  open fun getPrinter(): TestsOutputConsolePrinter = printer

  fun initUI() {
    tree.addTreeSelectionListener { (tree.lastSelectedPathComponent as AbstractTestProxy?)?.let { getPrinter().updateOnTestSelected(it) } }
    splitPane = JSplitPane(JSplitPane.HORIZONTAL_SPLIT, JScrollPane(tree), JScrollPane(console)).apply { name = splitterProperty }
  }

  fun attachToProcess(processHandler: ProcessHandler) {
    processHandler.addProcessListener(object : ProcessAdapter() {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        val text = event.text!!
        SwingUtilities.invokeLater { onLine(text) }
      }

      override fun processTerminated(event: ProcessEvent) = SwingUtilities.invokeLater {
        for (test in testsRootNode.depthFirstEnumeration().toList().filterIsInstance<SMTestProxy>()) {
          if (test != testsRootNode && test.state == "running") test.state = "terminated"
          treeModel.nodeChanged(test)
        }
        finish(testsRootNode)
      }
    })
  }

  private fun onLine(text: String) {
    val message = SERVICE_MESSAGE.matchEntire(text.trim()) ?: return print(current, text)
    val attributes = ATTRIBUTE.findAll(message.groupValues[2]).associate { it.groupValues[1] to it.groupValues[2] }
    val idBased = properties.idBasedTestTree
    if (message.groupValues[1].endsWith("Started")) {
      val parent = if (idBased) nodes[attributes["parentNodeId"]] ?: testsRootNode else current
      current = SMTestProxy(attributes["name"].orEmpty(), attributes["locationHint"])
      attributes["nodeId"]?.let { nodes[it] = current }
      treeModel.insertNodeInto(current, parent, parent.childCount)
      tree.expandPath(TreePath(parent.path))
      return
    }
    val test = (if (idBased) nodes[attributes["nodeId"]] else current) ?: return
    if (message.groupValues[1] == "testFailed") {
      test.state = "failed"
      print(test, attributes["message"].orEmpty() + "\n")
    }
    else if (message.groupValues[1].endsWith("Finished")) {
      finish(test)
      current = test.parent as SMTestProxy? ?: testsRootNode
    }
  }

  private fun finish(test: SMTestProxy) {
    val failed = test.state == "failed" || test.children().toList().any { (it as AbstractTestProxy).state != "passed" }
    test.state = if (failed) "failed" else "passed"
    treeModel.nodeChanged(test)
  }

  private fun print(test: AbstractTestProxy, text: String) {
    generateSequence(test) { it.parent as AbstractTestProxy? }.forEach { it.output.append(text) }
    getPrinter().print(test, text)
  }

  private companion object {
    val SERVICE_MESSAGE = Regex("##teamcity\\[(\\w+)(.*)]")
    val ATTRIBUTE = Regex("(\\w+)='([^']*)'")
  }
}
