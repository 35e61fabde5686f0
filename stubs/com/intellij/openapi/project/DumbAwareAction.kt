// Stand-in for the IDE platform: an action that may run while indexes are built (always, here).
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction
import java.util.function.Supplier
import javax.swing.Icon

interface DumbAware

abstract class DumbAwareAction : AnAction, DumbAware {
  constructor() : super()
  constructor(text: String?) : super(text)
  constructor(text: String?, description: String?, icon: Icon?) : super(text, description, icon)
  constructor(text: Supplier<String>, icon: Icon?) : super(text, icon)
  constructor(text: Supplier<String>) : super(text, null)
}
