// Stand-in for the IDE platform: markers of user-visible strings.
package com.intellij.openapi.util

class NlsContexts {
  annotation class DialogTitle
}

annotation class NlsSafe
