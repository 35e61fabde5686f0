package com.intellij.ssh

/**
 * Helpers for reporting SSH connection failures.
 */
object SshConnectionUtil {
  /**
   * The message of [t] or, when it has none, of its first cause that has one; with [withClassName], prefixed by the
   * simple name of the exception that carries it.
   */
  @JvmStatic
  fun getMessage(t: Throwable, withClassName: Boolean): String {
    val carrier = generateSequence(t) { it.cause }.firstOrNull { !it.message.isNullOrBlank() } ?: t
    val message = carrier.message ?: carrier.javaClass.simpleName
    return if (withClassName) "${carrier.javaClass.simpleName}: $message" else message
  }
}
