/*
 * Abstract root of the option builders, each producing one option through build. A shared
 * companion supplies a line width and a conditional helper for MigLayout constraints.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogDsl
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogOption
import com.intellij.ide.ui.laf.darcula.DarculaUIUtil
import javax.swing.JComponent
import net.miginfocom.layout.CC

@FragmentedDialogDsl
abstract class FragmentedDialogOptionBuilder<C : JComponent, S> {
  internal abstract fun build(): FragmentedDialogOption<C, S>

  protected companion object {
    // Read once at companion initialization, so later scale changes are not reflected.
    val lw: Float = DarculaUIUtil.LW.getFloat()

    // Runs block only when value is true and returns the receiver either way, so constraint chains
    // continue unbroken.
    inline fun CC.doIf(value: Boolean, crossinline block: (CC) -> Unit): CC {
      if (value) block.invoke(this)
      return this
    }
  }
}
