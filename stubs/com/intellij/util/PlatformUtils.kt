// Stand-in for the IDE platform: which IDE is running. The host here is a plain IDE of no particular product.
package com.intellij.util

object PlatformUtils {
  @JvmStatic
  fun isPhpStorm(): Boolean = false
}
