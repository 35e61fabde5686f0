/*
 * Looks up the plug-in's messages and formats them with MessageFormat; pointers put the lookup off
 * until the text is read.
 */
package com.intellij.docker.i18n

import java.text.MessageFormat
import java.util.ResourceBundle
import java.util.function.Supplier
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.DockerBundle"

/**
 * The plug-in's messages, from `messages/DockerBundle.properties`.
 */
object DockerBundle {
  private val bundle by lazy { ResourceBundle.getBundle(BUNDLE) }

  @JvmStatic
  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String =
    MessageFormat.format(bundle.getString(key), *params)

  /**
   * The params are captured now, but each get() looks the key up and formats it again.
   */
  @JvmStatic
  fun messagePointer(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): Supplier<@Nls String> =
    Supplier { message(key, *params) }
}
