// Stand-in for the IDE platform: a component that paints an icon and text fragments, each in its own
// style, and tells the tag of the fragment at a point. Java, because callers use both its property and its
// getter/setter forms.
package com.intellij.ui;

import com.intellij.util.ui.JBInsets;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import org.jetbrains.annotations.NotNull;

/**
 * Unlike the platform component, this one reads only two things from a fragment's attributes: its
 * style, as a plain java.awt.Font style, and its foreground color. So there are no smaller,
 * underlined, struck-out or waved fragments and no fragment backgrounds.
 */
public class SimpleColoredComponent extends JComponent implements ColoredTextContainer {
  private static final int ICON_GAP = 4;

  private final List<String> myFragments = new ArrayList<>();
  private final List<SimpleTextAttributes> myAttributes = new ArrayList<>();
  private final List<Object> myTags = new ArrayList<>();
  private Icon myIcon;
  private Insets myIpad = new JBInsets(1, 2, 1, 2);
  private boolean myPaintFocusBorder;

  public SimpleColoredComponent() {
    setOpaque(true);
  }

  public final void append(@NotNull String fragment) {
    append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  @Override
  public void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes) {
    append(fragment, attributes, null);
  }

  @Override
  public void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes, Object tag) {
    myFragments.add(fragment);
    myAttributes.add(attributes);
    myTags.add(tag);
    revalidate();
    repaint();
  }

  /** Removes the fragments and the icon. */
  public void clear() {
    myFragments.clear();
    myAttributes.clear();
    myTags.clear();
    myIcon = null;
    revalidate();
    repaint();
  }

  public Icon getIcon() { return myIcon; }

  @Override
  public void setIcon(Icon icon) {
    myIcon = icon;
    revalidate();
    repaint();
  }

  /** The stand-in paints the icon before the text only, which is what the callers ask for. */
  public void setIconOnTheRight(boolean iconOnTheRight) {}

  public Insets getIpad() { return myIpad; }
  public void setIpad(Insets ipad) { myIpad = ipad; }
  public boolean isPaintFocusBorder() { return myPaintFocusBorder; }
  public void setPaintFocusBorder(boolean paintFocusBorder) { myPaintFocusBorder = paintFocusBorder; }

  /** The tag of the fragment painted at [x], null where there is none. */
  public Object getFragmentTagAt(int x) {
    int offset = textStart();
    for (int i = 0; i < myFragments.size(); i++) {
      int width = getFontMetrics(fontOf(i)).stringWidth(myFragments.get(i));
      if (x >= offset && x < offset + width) return myTags.get(i);
      offset += width;
    }
    return null;
  }

  @Override
  public Dimension getPreferredSize() {
    if (isPreferredSizeSet()) return super.getPreferredSize();
    int width = textStart() + myIpad.right;
    int height = Math.max(myIcon == null ? 0 : myIcon.getIconHeight(), getFontMetrics(baseFont()).getHeight());
    for (int i = 0; i < myFragments.size(); i++) {
      FontMetrics metrics = getFontMetrics(fontOf(i));
      width += metrics.stringWidth(myFragments.get(i));
      height = Math.max(height, metrics.getHeight());
    }
    return new Dimension(width, height + myIpad.top + myIpad.bottom);
  }

  @Override
  public Dimension getMinimumSize() {
    return isMinimumSizeSet() ? super.getMinimumSize() : getPreferredSize();
  }

  @Override
  protected void paintComponent(Graphics g) {
    if (isOpaque() && getBackground() != null) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
    }
    if (myIcon != null) myIcon.paintIcon(this, g, myIpad.left, (getHeight() - myIcon.getIconHeight()) / 2);
    int x = textStart();
    Color foreground = getForeground() != null ? getForeground() : UIManager.getColor("Label.foreground");
    for (int i = 0; i < myFragments.size(); i++) {
      g.setFont(fontOf(i));
      FontMetrics metrics = g.getFontMetrics();
      Color color = myAttributes.get(i).getFgColor();
      g.setColor(color != null ? color : foreground);
      g.drawString(myFragments.get(i), x, (getHeight() - metrics.getHeight()) / 2 + metrics.getAscent());
      x += metrics.stringWidth(myFragments.get(i));
    }
    if (myPaintFocusBorder) {
      g.setColor(foreground);
      g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
    }
  }

  private int textStart() {
    return myIpad.left + (myIcon == null ? 0 : myIcon.getIconWidth() + ICON_GAP);
  }

  private Font baseFont() {
    return getFont() != null ? getFont() : UIManager.getFont("Label.font");
  }

  private Font fontOf(int i) {
    return baseFont().deriveFont(myAttributes.get(i).getStyle());
  }
}
