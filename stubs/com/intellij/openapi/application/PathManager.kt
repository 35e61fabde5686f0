// Stand-in for the IDE platform: the IDE's folders. The configuration folder is the `idea.config.path`
// system property, else `.ide-standin/config` in the user's home.
package com.intellij.openapi.application

object PathManager {
  @JvmStatic
  fun getOptionsPath(): String =
    System.getProperty("idea.config.path", System.getProperty("user.home") + "/.ide-standin/config") + "/options"
}
