// Stand-in for the IDE platform: something the IDE can open or show.
package com.intellij.pom

interface Navigatable {
  fun navigate(requestFocus: Boolean)
}
