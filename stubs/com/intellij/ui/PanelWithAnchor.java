// Stand-in for the IDE platform: a panel whose label lines up with another component, its anchor. Java,
// because callers both override the accessors and read the anchor as a property.
package com.intellij.ui;

import javax.swing.JComponent;

public interface PanelWithAnchor {
  JComponent getAnchor();

  void setAnchor(JComponent anchor);
}
