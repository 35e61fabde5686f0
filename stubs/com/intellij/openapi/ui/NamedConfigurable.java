// Stand-in for the IDE platform: the editor of one named item of a master/details list, with the item's banner
// above its options panel; the list's updater shows the banner again.
package com.intellij.openapi.ui;

import com.intellij.openapi.options.Configurable;
import java.awt.BorderLayout;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class NamedConfigurable<T> implements Configurable {
  private JComponent myComponent;
  private JLabel myBanner;

  /** Names are edited by the list's own actions here, so neither the editable flag nor the updater is kept. */
  protected NamedConfigurable(boolean isNameEditable, Runnable updateTree) {
  }

  public abstract T getEditableObject();

  public abstract String getBannerSlogan();

  public abstract void setDisplayName(String name);

  public abstract JComponent createOptionsPanel();

  public abstract JComponent getPreferredFocusedComponent();

  @Override
  public JComponent createComponent() {
    if (myComponent == null) {
      myBanner = new JLabel(getBannerSlogan());
      myBanner.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
      myComponent = new JPanel(new BorderLayout());
      myComponent.add(myBanner, BorderLayout.NORTH);
      myComponent.add(createOptionsPanel(), BorderLayout.CENTER);
    }
    return myComponent;
  }

  void updateBanner() {
    if (myBanner != null) myBanner.setText(getBannerSlogan());
  }
}
