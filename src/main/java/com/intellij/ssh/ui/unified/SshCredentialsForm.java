package com.intellij.ssh.ui.unified;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * A form that edits the credentials of one {@link SshUiData}: reset reads the item into the form, apply writes the
 * form back into it, and applyTo writes the form into another item.
 */
public interface SshCredentialsForm {
  @NotNull JComponent getPanel();

  void reset();

  void apply();

  void applyTo(@NotNull SshUiData item);

  boolean isModified();

  @NotNull JComponent getPreferredFocusedComponent();
}
