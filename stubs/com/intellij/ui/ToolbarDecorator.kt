// Stand-in for the IDE platform: the toolbar of a list or table: the extra actions it shows and which of
// its add, remove, up and down actions it has.
package com.intellij.ui

import com.intellij.openapi.actionSystem.AnAction

abstract class ToolbarDecorator {
  protected val extraActions: MutableList<AnAction> = ArrayList()
  protected var isAddActionEnabled: Boolean = true
  protected var isRemoveActionEnabled: Boolean = true
  protected var isUpActionEnabled: Boolean = true
  protected var isDownActionEnabled: Boolean = true

  fun addExtraAction(action: AnAction): ToolbarDecorator = apply { extraActions += action }

  fun disableAddAction(): ToolbarDecorator = apply { isAddActionEnabled = false }

  fun disableRemoveAction(): ToolbarDecorator = apply { isRemoveActionEnabled = false }

  fun disableUpAction(): ToolbarDecorator = apply { isUpActionEnabled = false }

  fun disableDownAction(): ToolbarDecorator = apply { isDownActionEnabled = false }
}
