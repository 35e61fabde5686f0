// Stand-in for the IDE platform: what an action shows (text, description, icon, enabled, visible).
// Java, because the callers use both its property and its getter/setter forms.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public class Presentation implements Cloneable {
  private String text;
  private String description;
  private Icon icon;
  private boolean enabled = true;
  private boolean visible = true;
  private boolean performGroup;

  public String getText() { return text; }
  /**
   * These setters only store the value. The platform's Presentation also notifies its
   * property-change listeners.
   */
  public void setText(String text) { this.text = text; }
  public String getDescription() { return description; }
  public void setDescription(String description) { this.description = description; }
  public Icon getIcon() { return icon; }
  public void setIcon(Icon icon) { this.icon = icon; }
  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean enabled) { this.enabled = enabled; }
  public boolean isVisible() { return visible; }
  public void setVisible(boolean visible) { this.visible = visible; }
  public boolean isEnabledAndVisible() { return enabled && visible; }
  public boolean isPerformGroup() { return performGroup; }
  public void setPerformGroup(boolean performGroup) { this.performGroup = performGroup; }

  public void setEnabledAndVisible(boolean value) {
    enabled = value;
    visible = value;
  }

  @Override
  public Presentation clone() {
    try {
      return (Presentation)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
