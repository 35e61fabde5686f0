// Stand-in for the IDE platform: where an action runs in a split IDE; in one process it runs here.
package com.intellij.openapi.actionSystem.remoting

enum class ActionRemoteBehavior { FrontendOnly, BackendOnly }

interface ActionRemoteBehaviorSpecification {
  fun getBehavior(): ActionRemoteBehavior?

  /** Runs on the frontend when it can, else on the backend. */
  interface FrontendOtherwiseBackend : ActionRemoteBehaviorSpecification {
    override fun getBehavior(): ActionRemoteBehavior? = ActionRemoteBehavior.FrontendOnly
  }
}
