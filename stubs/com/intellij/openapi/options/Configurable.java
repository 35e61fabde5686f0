// Stand-in for the IDE platform: a settings page. The Settings dialog builds its component, resets it from the
// stored settings, and applies it when it is modified and the user presses OK; then it disposes the UI.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface Configurable {
  String getDisplayName();

  default String getHelpTopic() {
    return null;
  }

  JComponent createComponent();

  boolean isModified();

  void apply() throws ConfigurationException;

  default void reset() {
  }

  default void disposeUIResources() {
  }
}
