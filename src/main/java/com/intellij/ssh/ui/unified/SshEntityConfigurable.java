/*
 * Wraps one SshUiData entry as a named settings page. The constructor binds a
 * ChoiceSshCredentialsForm to the item and to a private disposable, and createOptionsPanel shows
 * that form's panel in a borderless scroll pane. isModified, apply and reset defer to the form and
 * also track a pending custom name, which apply writes to the item's config and reset drops.
 * disposeUIResources releases the disposable given to the form.
 */
package com.intellij.ssh.ui.unified;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.NamedConfigurable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ui.JBInsets;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SshEntityConfigurable extends NamedConfigurable<SshUiData> {
  private final SshCredentialsForm myForm;
  @NotNull private final SshUiData myItem;
  /**
   * Pending name from setCustomName; null means none is pending, so getDisplayName falls back to
   * the config's presentable full name.
   */
  @NlsSafe private String myCustomName;
  /**
   * Handed to the form, so disposing it in disposeUIResources also releases whatever the form
   * registered against it.
   */
  private final Disposable myDisposable = Disposer.newDisposable("SshEntityConfigurable");

  /**
   * Only stored here and read back through the two accessors at the end.
   */
  private boolean myRequestFocusOnSelection;

  SshEntityConfigurable(@NotNull SshUiData item,
                        boolean isNameEditable,
                        @Nullable Runnable updateTree,
                        boolean showOnlyAppLevel) {
    super(isNameEditable, updateTree);
    myItem = item;
    myForm = createFormConfigurable(myItem, showOnlyAppLevel, updateTree, myDisposable);
  }

  @NotNull
  private static SshCredentialsForm createFormConfigurable(SshUiData item,
                                                           boolean showOnlyAppLevel,
                                                           @Nullable Runnable updateTree,
                                                           @NotNull Disposable disposable) {
    return new ChoiceSshCredentialsForm(item, showOnlyAppLevel, updateTree, disposable);
  }

  @Override
  public @NotNull JComponent createOptionsPanel() {
    JBScrollPane scrollPane = new JBScrollPane(myForm.getPanel());
    scrollPane.setBorder(IdeBorderFactory.createEmptyBorder(JBInsets.emptyInsets()));
    return scrollPane;
  }

  @Override
  public @NotNull SshUiData getEditableObject() {
    return myItem;
  }

  @Override
  public String getBannerSlogan() {
    // Read from the editor, as the tree's label is, so the heading follows the edits.
    return applyToNewDefaultSshDataIfPossible(true).getConfig().getPresentableFullName();
  }

  @Override
  public String getDisplayName() {
    return myCustomName != null
           ? myCustomName
           : myItem.getConfig().getPresentableFullName();
  }

  @Override
  public void setDisplayName(String name) {
    //Ssh configs are not designed to rename
    throw new IllegalStateException("Ssh configs are not designed to rename");
  }

  @Override
  public boolean isModified() {
    // A pending name counts as a change only when it differs from the item's name; pending "db"
    // against name "db" leaves the decision to the form.
    return myForm.isModified()
           || (myCustomName != null && !myCustomName.equals(myItem.getName()));
  }

  @Override
  public void apply() {
    myForm.apply();
    if (myCustomName != null) {
      myItem.getConfig().setCustomName(myCustomName);
      // Cleared after writing so that isModified no longer compares a pending name that has
      // already been applied.
      myCustomName = null;
    }
  }

  @Override
  public void reset() {
    myForm.reset();
    myCustomName = null;
  }

  void setCustomName(@Nullable String customName) {
    myCustomName = customName;
  }

  @Override
  public void disposeUIResources() {
    Disposer.dispose(myDisposable);
  }

  @Override
  public @NotNull JComponent getPreferredFocusedComponent() {
    return myForm.getPreferredFocusedComponent();
  }

  public @NotNull SshUiData applyToNewDefaultSshDataIfPossible(boolean isUiInitialized) {
    // Edits go to a clone so myItem stays as it was; with no initialized UI, the form and pending
    // name are skipped and the plain clone is returned.
    SshUiData clone = myItem.clone();
    if (isUiInitialized) {
      myForm.applyTo(clone);
      if (myCustomName != null) {
        clone.getConfig().setCustomName(myCustomName);
      }
    }
    return clone;
  }

  @Override
  public @Nullable String getHelpTopic() {
    return null;
  }

  boolean isRequestFocusOnSelection() {
    return myRequestFocusOnSelection;
  }

  void setRequestFocusOnSelection(boolean requestFocusOnSelection) {
    myRequestFocusOnSelection = requestFocusOnSelection;
  }
}
