package com.intellij.docker.ui.fragmentedDialog

import javax.swing.AbstractButton

/**
 * A group counts as removable when any nested option, at any depth, is removable.
 */
internal fun FragmentedDialogOption<*, *>.isRemovable(): Boolean = when (this) {
  is FragmentedDialogRemovableOption<*, *> -> true
  is FragmentedDialogOptionsGroup<*> -> options.any { it.isRemovable() }
  else -> false
}

/**
 * Returns the same button so the call can be chained in component setup.
 */
internal fun AbstractButton.withMnemonic(keyEvent: Int): AbstractButton = this.apply { mnemonic = keyEvent }
