// Stand-in for the IDE platform: which product this is; the stand-in is a monolithic IDE of no particular product.
package com.intellij.util

object PlatformUtils {
  @JvmStatic
  fun isJetBrainsClient(): Boolean = false

  @JvmStatic
  fun isPhpStorm(): Boolean = false
}
