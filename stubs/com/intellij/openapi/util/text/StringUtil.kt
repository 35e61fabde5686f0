// Stand-in for the IDE platform: string helpers.
package com.intellij.openapi.util.text

object StringUtil {
  @JvmStatic
  fun isEmptyOrSpaces(s: String?): Boolean = s.isNullOrBlank()

  /** Null for null or empty text. */
  @JvmStatic
  fun nullize(s: String?): String? = s?.ifEmpty { null }

  @JvmStatic
  fun decapitalize(s: String): String = s.replaceFirstChar { it.lowercaseChar() }
}
