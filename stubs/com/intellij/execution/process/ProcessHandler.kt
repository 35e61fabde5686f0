// Stand-in for the IDE platform: a running process as its listeners hear it (start, output, end).
// OSProcessHandler reads an OS process's output, a line at a time, once startNotify is called.
package com.intellij.execution.process

import com.intellij.openapi.util.Key
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

abstract class ProcessHandler {
  private val listeners = CopyOnWriteArrayList<ProcessListener>()

  fun addProcessListener(listener: ProcessListener) {
    listeners += listener
  }

  open fun startNotify() {
    listeners.forEach { it.startNotified(ProcessEvent(this)) }
  }

  fun notifyTextAvailable(text: String, outputType: Key<*>) {
    listeners.forEach { it.onTextAvailable(ProcessEvent(this, text), outputType) }
  }

  protected fun notifyProcessTerminated() {
    listeners.forEach { it.processTerminated(ProcessEvent(this)) }
  }
}

class OSProcessHandler(private val process: Process) : ProcessHandler() {
  override fun startNotify() {
    super.startNotify()
    thread(name = "Output of process ${process.pid()}") {
      process.inputReader().forEachLine { notifyTextAvailable(it + "\n", ProcessOutputTypes.STDOUT) }
      process.waitFor()
      notifyProcessTerminated()
    }
  }
}

interface ProcessListener {
  fun startNotified(event: ProcessEvent) {}

  fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {}

  fun processTerminated(event: ProcessEvent) {}
}

abstract class ProcessAdapter : ProcessListener

class ProcessEvent(val processHandler: ProcessHandler, val text: String? = null)

object ProcessOutputTypes {
  @JvmField
  val STDOUT: Key<Any> = Key.create("stdout")
}
