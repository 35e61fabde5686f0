/*
 * Resolves a key of one resource bundle to text and fills its placeholders with MessageFormat, so
 * {0} takes the first of params.
 */
package com.intellij.ssh

import java.text.MessageFormat
import java.util.ResourceBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.SshBundle"

/**
 * The messages of the SSH screens, from `messages/SshBundle.properties`.
 */
object SshBundle {
  /**
   * Read on first message call, not when the object loads.
   */
  private val bundle by lazy { ResourceBundle.getBundle(BUNDLE) }

  @JvmStatic
  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String =
    MessageFormat.format(bundle.getString(key), *params)
}
