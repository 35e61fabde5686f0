// Stand-in for the IDE platform: the client property that lets animated icons run in list renderers.
package com.intellij.ui

class AnimatedIcon private constructor() {
  companion object {
    const val ANIMATION_IN_RENDERER_ALLOWED: String = "AnimationInRendererAllowed"
  }
}
