package com.intellij.docker.agent.terminal.pipe

import com.intellij.docker.agent.progress.TtySink
import java.io.PrintStream
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * The terminal of a deployment, here the process's output. It is a coroutine context element, so the
 * agent's work run within it prints its progress there.
 */
class DockerTerminalPipe(private val out: PrintStream) : AbstractCoroutineContextElement(DockerTerminalPipe) {
  companion object Key : CoroutineContext.Key<DockerTerminalPipe>

  fun asTtySink(): TtySink = object : TtySink {
    override fun ttyPrint(text: String) {
      out.print(text)
      out.flush()
    }
  }
}
