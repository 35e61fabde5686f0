// Stand-in for the IDE platform: the text, icon, tooltip and location string of a tree node.
package com.intellij.ide.projectView;

import com.intellij.navigation.ItemPresentation;
import javax.swing.Icon;

public class PresentationData implements ItemPresentation {
  private String presentableText;
  private String locationString;
  private String tooltip;
  private Icon icon;

  public PresentationData() {}

  public PresentationData(String presentableText, String locationString, Icon icon) {
    this.presentableText = presentableText;
    this.locationString = locationString;
    this.icon = icon;
  }

  @Override public String getPresentableText() { return presentableText; }
  public void setPresentableText(String presentableText) { this.presentableText = presentableText; }
  @Override public String getLocationString() { return locationString; }
  public void setLocationString(String locationString) { this.locationString = locationString; }
  public String getTooltip() { return tooltip; }
  public void setTooltip(String tooltip) { this.tooltip = tooltip; }
  /**
   * The argument is ignored, as its name says; this matches the platform, where the argument is
   * also unused.
   */
  @Override public Icon getIcon(boolean unused) { return icon; }
  public void setIcon(Icon icon) { this.icon = icon; }
}
