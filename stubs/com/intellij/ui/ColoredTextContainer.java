// Stand-in for the IDE platform: something that shows an icon and text fragments, each in its own style.
package com.intellij.ui;

import javax.swing.Icon;
import org.jetbrains.annotations.NotNull;

public interface ColoredTextContainer {
  void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes);

  void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes, Object tag);

  void setIcon(Icon icon);

  void setToolTipText(String text);
}
