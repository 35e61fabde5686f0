/*
 * Colored printing wraps the text in the color's escape code followed by RESET, so later output
 * stays uncolored; lines end with "\r\n".
 */
package com.intellij.docker.agent.progress

/** A terminal that takes text with ANSI colors. */
interface TtySink {
  fun ttyPrint(text: String)

  fun coloredTtyPrint(text: String, color: Colors) = ttyPrint(color.code + text + RESET)

  fun coloredTtyPrintln(text: String, color: Colors) {
    coloredTtyPrint(text, color)
    ttyPrint("\r\n")
  }

  enum class Colors(val code: String) {
    RED("\u001b[31m"),
    GREEN("\u001b[32m"),
    BLUE("\u001b[34m"),
  }

  companion object {
    const val RESET: String = "\u001b[0m"
  }
}
