// Stand-in for the IDE platform: logging to stderr; debug and trace lines are off.
package com.intellij.openapi.diagnostic

class Logger(private val category: String) {
  /**
   * This is fixed false. In the platform's logger, debug can be switched on for each category.
   */
  val isDebugEnabled: Boolean = false

  fun debug(message: String) {}

  fun debug(message: String, t: Throwable?) {}

  val isTraceEnabled: Boolean = false

  fun trace(message: String) {}

  fun info(message: String) = log("INFO", message, null)

  @JvmOverloads
  fun warn(message: String, t: Throwable? = null) = log("WARN", message, t)

  fun error(message: String, t: Throwable? = null) = log("ERROR", message, t)

  fun error(t: Throwable) = log("ERROR", t.message ?: t.toString(), t)

  /** Logs an error when [value] is false; answers [value]. */
  @JvmOverloads
  fun assertTrue(value: Boolean, message: String? = null): Boolean {
    if (!value) log("ERROR", "Assertion failed" + message?.let { ": $it" }.orEmpty(), Throwable())
    return value
  }

  private fun log(level: String, message: String, t: Throwable?) {
    System.err.println("$level [$category] $message")
    t?.printStackTrace()
  }

  companion object {
    @JvmStatic
    fun getInstance(type: Class<*>): Logger = Logger(type.name)
  }
}

inline fun Logger.debug(message: () -> String) {
  if (isDebugEnabled) debug(message())
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

inline fun <reified T : Any> T.thisLogger(): Logger = Logger.getInstance(T::class.java)
