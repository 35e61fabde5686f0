// Stand-in for the IDE platform's rd library: a lifetime that its owner ends. Nothing here hangs work
// on one, so ending it only marks it ended.
package com.jetbrains.rd.util.lifetime

class LifetimeDefinition {
  var isAlive: Boolean = true
    private set

  fun terminate() {
    isAlive = false
  }
}
