package com.intellij.ssh;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The library that an SSH connection goes through; a configuration stores its name in its connection patch.
 */
public enum SshBackendLibrary {
  SSHJ,
  SSH_OVER_EEL;

  /**
   * The library that new configurations use.
   */
  public static @NotNull SshBackendLibrary get() {
    return SSHJ;
  }

  /**
   * The library of that name, or null for no name or an unknown one.
   */
  public static @Nullable SshBackendLibrary getByName(@Nullable String name) {
    for (SshBackendLibrary library : values()) {
      if (library.name().equals(name)) return library;
    }
    return null;
  }
}
