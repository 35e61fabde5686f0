// Stand-in for the IDE platform: facts about this frontend process. It is the only frontend of its
// backend here, so it is the controller (the one that drives the session, not a guest's).
package com.intellij.platform.frontend.split

object FrontendProcessInfo {
  @JvmStatic
  fun isController(): Boolean = true
}
