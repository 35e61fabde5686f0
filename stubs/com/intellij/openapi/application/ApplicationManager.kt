// Stand-in for the IDE platform: the one application of this process.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

class Application : ComponentManager(CoroutineScope(SupervisorJob()), "application")

object ApplicationManager {
  private val theApplication by lazy { Application() }

  @JvmStatic
  fun getApplication(): Application = theApplication
}
