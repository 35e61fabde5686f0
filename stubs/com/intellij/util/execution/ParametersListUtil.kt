// Stand-in for the IDE platform: a command line split into its parameters.
package com.intellij.util.execution

object ParametersListUtil {
  /** Splits at unquoted whitespace; double quotes group and are dropped. */
  fun parseToArray(string: String): Array<String> {
    val result = mutableListOf<String>()
    val current = StringBuilder()
    var quoted = false
    var started = false
    for (c in string) {
      when {
        c == '"' -> { quoted = !quoted; started = true }
        c.isWhitespace() && !quoted -> { if (started) result += current.toString(); current.clear(); started = false }
        else -> { current.append(c); started = true }
      }
    }
    if (started) result += current.toString()
    return result.toTypedArray()
  }
}
