/*
 * Shows the SSH configurations as a flat tree with an editor for the selected entry, built on the
 * platform MasterDetailsComponent. Each SshUiData item gets a tree node that wraps an
 * SshEntityConfigurable, and myItems lists the items in the same order as the nodes, while
 * myResultItems holds the last saved snapshot that reset and isModified compare against. apply
 * clones the edited items and hands them to SshConfigManager. During that call ignoreSelfUpdates
 * is raised, so the change notification it causes does not reload the tree. The nested main
 * subclass also listens for manager changes and passes unsaved edits back to the manager whenever
 * its panel stops showing.
 */
package com.intellij.ssh.ui.unified;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonShortcuts;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidatorEx;
import com.intellij.openapi.ui.MasterDetailsComponent;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.NamedConfigurable;
import com.intellij.openapi.ui.Namer;
import com.intellij.openapi.util.Cloner;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.remote.AuthType;
import com.intellij.remote.SshConnectionConfigPatch;
import com.intellij.ssh.SshBackendLibrary;
import com.intellij.ssh.SshBundle;
import com.intellij.ssh.config.unified.SshConfig;
import com.intellij.ssh.config.unified.SshConfigManager;
import com.intellij.ui.ColoredTreeCellRenderer;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.IconUtil;
import com.intellij.util.PlatformUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.tree.TreeUtil;

import java.awt.Font;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public class SshConfigsMasterComponent extends MasterDetailsComponent {
  private final MyNamer myNamer;
  /**
   * Used so that the tree always edits clones and never the lists handed in by the manager.
   */
  private final Cloner<SshUiData> myCloner;
  @NotNull protected final Project myProject;
  /**
   * Decides whether configurations created by the Add action are project-level.
   */
  private final SshConfigVisibility myDefaultVisibility;

  /**
   * Last saved state of configs, used by {@link #reset()} and {@link #isModified()}.
   * See {@link SshConfigManager.ConfigsData#getLastSavedData()}.
   */
  private List<SshUiData> myResultItems;
  protected final List<SshUiData> myItems = new ArrayList<>();

  /**
   * Raised only for the length of apply and read by sshConfigsChanged in the subclass, which skips
   * reloads while it is set.
   */
  boolean ignoreSelfUpdates = false;

  SshConfigsMasterComponent(@NotNull Project project, @NotNull SshConfigVisibility defaultVisibility) {
    // The default project cannot hold project-level configurations, so it may only be paired with
    // App visibility.
    LOG.assertTrue(!project.isDefault() || defaultVisibility == SshConfigVisibility.App, "Project-level visibility needs a project");
    myProject = project;
    myDefaultVisibility = defaultVisibility;
    myNamer = new MyNamer();
    myCloner = new MyCloner();

    // Runs after every field is assigned, so the renderer installed by the override belongs to a
    // fully built instance.
    initTree();
  }

  @Override
  protected void initTree() {
    super.initTree();
    // Every item is a direct child of the root, so root handles would only add an empty indent.
    myTree.setShowsRootHandles(false);
    myTree.setCellRenderer(new ColoredTreeCellRenderer() {
      @Override
      public void customizeCellRenderer(@NotNull final JTree tree,
                                        final Object value,
                                        final boolean selected,
                                        final boolean expanded,
                                        final boolean leaf,
                                        final int row,
                                        final boolean hasFocus) {
        if (value instanceof MyNode) {
          MyNode node = (MyNode)value;
          // The renderer instance is reused for every row, so icon placement and font are set
          // again on each call rather than once.
          setIconOnTheRight(false);
          final Font font = UIUtil.getTreeFont();
          setFont(font.deriveFont(Font.PLAIN));
          NamedConfigurable<?> configurable = node.getConfigurable();

          // Passes whether the configurable has been initialized, leaving the configurable to
          // decide whether its editor state can be read when it builds the data for the label.
          if (configurable instanceof SshEntityConfigurable) {
            SshEntityConfigurable sshConfigurable = (SshEntityConfigurable)configurable;
            SshUiData sshUiData =
              sshConfigurable.applyToNewDefaultSshDataIfPossible(isInitialized(configurable));
            renderData(sshUiData, this);
          }
          else {
            // Nodes that are not SSH configurables fall back to the node's own name, in bold when
            // the node asks for it.
            append(node.getDisplayName(), node.isDisplayInBold() ? SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES : SimpleTextAttributes.REGULAR_ATTRIBUTES);
          }
        }
      }
    });
  }

  @Override
  @Nullable
  @Nls
  protected String getEmptySelectionString() {
    // With no items the hint asks the user to add a configuration; otherwise it asks them to
    // select one.
    return myItems.isEmpty()
           ? SshBundle.message("ssh.master.component.please.add.an.ssh.configuration")
           : SshBundle.message("ssh.master.component.please.select.ssh.configuration");
  }

  /**
   * @see SshConfigManager.ConfigsData
   */
  void resetFromData(@NotNull SshConfigManager.ConfigsData lastSavedAndCurrentData) {
    // Same rule as the constructor: data loaded into the default project must not contain any
    // project-level configuration, saved or current.
    if (myProject.isDefault()) {
      for (SshUiData uiData : lastSavedAndCurrentData.getCurrentData()) {
        LOG.assertTrue(!uiData.getConfig().isProjectLevel());
      }
      for (SshUiData uiData : lastSavedAndCurrentData.getLastSavedData()) {
        LOG.assertTrue(!uiData.getConfig().isProjectLevel());
      }
    }
    // The selection is remembered by item so it can be restored by name after the nodes are
    // rebuilt from new objects.
    SshUiData current = getSelectedItem();
    // The saved list becomes the baseline before the rebuild, so isModified compares against it
    // from now on; reset and isModified need this assignment to have happened first.
    myResultItems = lastSavedAndCurrentData.getLastSavedData();
    resetFrom(lastSavedAndCurrentData.getCurrentData());
    selectItem(current);
  }

  @Override
  public void reset() {
    SshUiData current = getSelectedItem();
    // Reverts to the last saved snapshot and drops every edit made since, then selects the entry
    // with the same name again if it still exists.
    resetFrom(myResultItems);
    selectItem(current);
  }

  private void resetFrom(@NotNull List<? extends SshUiData> items) {
    // The list and the tree are cleared together and refilled by addNewNode, which keeps myItems
    // and the root's children in the same order.
    myItems.clear();
    clearChildren();
    for (SshUiData item : items) {
      addNewNode(myCloner.cloneOf(item));
    }
    super.reset();
  }

  @Override
  public boolean isModified() {
    // Comparison is by position: two lists of equal length holding the same items in a different
    // order count as modified. Only when every pair is equal do the open editors get checked
    // through the parent component.
    if (myResultItems.size() != myItems.size()) return true;
    for (int i = 0; i < myItems.size(); i++) {
      if (!myItems.get(i).equals(myResultItems.get(i))) {
        return true;
      }
    }
    return super.isModified();
  }

  /**
   * Stores the SSH configurations to the config manager.
   */
  @Override
  public void apply() throws ConfigurationException {
    // The parent apply runs first so the editors write into the items before they are cloned.
    super.apply();
    // The clones serve as both the new baseline and the list sent to the manager, so later edits
    // in the tree cannot change either one.
    List<SshUiData> applied = ContainerUtil.map(myItems, SshUiData::clone);
    myResultItems = applied;
    // The previous flag value is restored in finally, so an exception from applyData or a nested
    // apply does not leave reloads switched off or turn them back on too early.
    boolean wasIgnoring = ignoreSelfUpdates;
    ignoreSelfUpdates = true;
    try {
      SshConfigManager.getInstance(myProject).applyData(applied, null);
    }
    finally {
      ignoreSelfUpdates = wasIgnoring;
    }
  }

  @Override
  protected boolean wasObjectStored(final Object editableObject) {
    return true;
  }

  @Nullable
  protected SshUiData findByName(String name) {
    for (SshUiData item : myItems) {
      if (Objects.equals(name, myNamer.getName(item))) {
        return item;
      }
    }
    return null;
  }

  @Nullable
  @Override
  protected List<AnAction> createActions(final boolean fromPopup) {
    // The actions appear in this order: add, delete, copy, rename.
    List<AnAction> result = new ArrayList<>();
    result.add(new AddAction());
    result.add(new MyDeleteAction(this));
    result.add(new CopyAction());
    result.add(new RenameAction());
    return result;
  }

  private void addNewNode(@NotNull SshUiData item) {
    // The node and the list entry are added in one step to keep them aligned. nameEditable comes
    // from the namer, which never allows renaming, and TREE_UPDATER lets the configurable ask for
    // a redraw of the tree.
    addNode(new MyNode(createConfigurable(item, myNamer.canRename(item), TREE_UPDATER)), myRoot);
    myItems.add(item);
  }

  @Override
  protected void onItemDeleted(Object item) {
    // Keeps myItems in step with the node the parent component has just removed.
    myItems.remove((SshUiData)item);
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  public SshUiData getSelectedItem() {
    // Only SshUiData nodes are ever added, so the cast holds; with no selection it yields null.
    return (SshUiData)getSelectedObject();
  }

  public void selectItem(@Nullable SshUiData exampleItem) {
    SshUiData itemToSelect = null;
    if (exampleItem != null) {
      // Matching uses getName rather than identity because the tree holds fresh clones after every
      // reset.
      for (SshUiData item : myItems) {
        if (exampleItem.getName().equals(item.getName())) {
          itemToSelect = item;
          break;
        }
      }
    }
    selectNodeInTree(itemToSelect);
  }

  protected void updateSelection(@Nullable final NamedConfigurable configurable) {
    super.updateSelection(configurable);
    // Focus moves into the editor only once per request: the flag is cleared right away, so
    // selecting the same entry again later leaves focus where it is.
    if (configurable instanceof SshEntityConfigurable &&
        ((SshEntityConfigurable)configurable).isRequestFocusOnSelection()) {
      JComponent focusedComponent = configurable.getPreferredFocusedComponent();
      IdeFocusManager.findInstanceByComponent(focusedComponent).requestFocus(focusedComponent, false);
      ((SshEntityConfigurable)configurable).setRequestFocusOnSelection(false);
    }
  }

  void onItemCreated(@NotNull SshUiData newItem) {
    addAndSelect(newItem);
  }

  private void addAndSelect(@NotNull SshUiData newItem) {
    addNewNode(newItem);
    selectNodeInTree(newItem);
    NamedConfigurable<?> newConfigurable = getSelectedConfigurable();
    // Marks the new configurable so that updateSelection moves focus into its editor.
    if (newConfigurable instanceof SshEntityConfigurable) {
      ((SshEntityConfigurable)newConfigurable).setRequestFocusOnSelection(true);
    }
  }

  @Override
  @Nls(capitalization = Nls.Capitalization.Title)
  public String getDisplayName() {
    return SshBundle.message("ssh.configurable.title");
  }

  SshEntityConfigurable createConfigurable(@NotNull SshUiData item, boolean nameEditable, final Runnable updater) {
    // A project-level item may only be edited in a real project; the default-project flag is then
    // passed on to the editor.
    LOG.assertTrue(!item.getConfig().isProjectLevel() || !myProject.isDefault());
    return new SshEntityConfigurable(item, nameEditable, updater, myProject.isDefault());
  }

  @Override
  public void disposeUIResources() {
    // The manager's current (unsaved) data is discarded before the platform disposes the UI.
    SshConfigManager.getInstance(myProject).disposeCurrentData();
    super.disposeUIResources();
  }

  /**
   * Names are the config's presentable full name. Renaming through the Namer always fails;
   * RenameAction sets a custom name on the configurable instead.
   */
  private static class MyNamer implements Namer<SshUiData> {
    @Override
    public String getName(SshUiData item) {
      return item.getConfig().getPresentableFullName();
    }

    @Override
    public boolean canRename(SshUiData item) {
      return false;
    }

    @Override
    public void setName(SshUiData item, String name) {
      throw new IllegalStateException("SshUIData is not designed to rename");
    }
  }

  /**
   * Writes the short name, a space, and then the optional addition in small gray text, so a config
   * with no addition shows just its name and a trailing space.
   */
  public static void renderData(@NotNull SshUiData data, @NotNull SimpleColoredComponent renderer) {
    renderer.append(data.getConfig().getPresentableShortName(), SimpleTextAttributes.REGULAR_ATTRIBUTES);
    renderer.append(" ", SimpleTextAttributes.REGULAR_ATTRIBUTES);
    final @Nls String addition = data.getConfig().getPresentableAddition();
    if (addition != null) {
      renderer.append(addition, SimpleTextAttributes.GRAY_SMALL_ATTRIBUTES);
    }
  }

  /**
   * cloneOf is used when loading lists into the tree; copyOf delegates to copy().
   */
  private static final class MyCloner implements Cloner<SshUiData> {
    @Override
    public SshUiData cloneOf(SshUiData item) {
      return item.clone();
    }

    @Override
    public SshUiData copyOf(SshUiData item) {
      return item.copy();
    }
  }

  private class AddAction extends DumbAwareAction {
    AddAction() {
      super(SshBundle.message("ssh.master.component.add.action"),
            SshBundle.message("ssh.master.component.add.action"),
            IconUtil.getAddIcon());
      registerCustomShortcutSet(CommonShortcuts.getInsert(), myTree);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent event) {
      // A new entry starts with forced use of the OpenSSH config, password authentication, project
      // level taken from the default visibility, and a connection patch naming the current backend
      // library.
      SshConfig config = new SshConfig(true);
      config.setOpenSshConfigUsageForced(true);
      config.setAuthType(AuthType.PASSWORD);
      config.setProjectLevel(myDefaultVisibility == SshConfigVisibility.Project);
      SshConnectionConfigPatch sshConnectionPatch = new SshConnectionConfigPatch();
      sshConnectionPatch.setSshBackendLibrary(SshBackendLibrary.get().name());
      config.setConnectionConfigPatch(sshConnectionPatch);
      SshUiData newItem = SshUiData.create(config, false);
      onItemCreated(newItem);
    }
  }

  private final class CopyAction extends DumbAwareAction {
    private CopyAction() {
      super(SshBundle.message("ssh.master.component.copy.action"),
            SshBundle.message("ssh.master.component.copy.action"),
            COPY_ICON);
      // Copy is bound to Ctrl+D on the tree.
      registerCustomShortcutSet(new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK)), myTree);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent event) {
      SshEntityConfigurable configurable = getSingleSelectedSshEntityConfigurable();
      if (configurable == null) return;
      SshUiData sshUiData = configurable.getEditableObject();

      SshUiData clone = sshUiData.clone();
      // The copy gets a random id so it does not share identity with its source. If the name
      // dialog is cancelled, nothing is added.
      clone.getConfig().setId(UUID.randomUUID().toString());
      String name = getNewName(sshUiData, SshBundle.message("ssh.master.component.copy.action"));
      if (name == null) return;
      clone.getConfig().setCustomName(name);

      addAndSelect(clone);
    }
  }

  /**
   * Returns null when zero or several paths are selected or when the node's configurable is not an
   * SSH one; it treats every tree node as a MyNode.
   */
  private @Nullable SshEntityConfigurable getSingleSelectedSshEntityConfigurable() {
    TreePath[] paths = myTree.getSelectionPaths();
    if (paths == null || paths.length != 1) return null;
    MyNode node = (MyNode)paths[0].getLastPathComponent();
    NamedConfigurable<?> configurable = node.getConfigurable();
    if (!(configurable instanceof SshEntityConfigurable)) return null;
    return (SshEntityConfigurable)configurable;
  }

  /**
   * Opens an input dialog preset with the source's full name and returns the accepted text, or
   * null if the user cancels. Blank names are refused, and so is any other item's name; keeping
   * the initial name is allowed.
   */
  private String getNewName(SshUiData sshUiData, @NlsContexts.DialogTitle @NotNull String actionName) {
    String initialName = sshUiData.getConfig().getPresentableFullName();
    Set<String> allNames = new HashSet<>();
    for (SshUiData item : myItems) {
      allNames.add(item.getName());
    }
    return Messages.showInputDialog(getTree(),
                                    SshBundle.message("ssh.master.component.rename.new.name"),
                                    actionName,
                                    null, initialName, new InputValidatorEx() {

        @Nullable
        @Override
        public String getErrorText(String inputString) {
          // For example, "   " gets the provide-a-name message, while a different existing item's
          // name gets the already-exists message; anything else is valid.
          if (StringUtil.isEmptyOrSpaces(inputString)) return SshBundle.message("ssh.master.component.rename.provide.a.name.for.the.ssh.configuration");
          if (banned(inputString)) return SshBundle.message("ssh.master.component.rename.server.or.group.named.0.already.exists", inputString);
          return null;
        }

        @Override
        public boolean checkInput(String inputString) {
          return !StringUtil.isEmptyOrSpaces(inputString) && !banned(inputString);
        }

        @Override
        public boolean canClose(String inputString) {
          return !StringUtil.isEmptyOrSpaces(inputString) && !banned(inputString);
        }

        private boolean banned(@NotNull String inputString) {
          return !inputString.equals(initialName) && allNames.contains(inputString);
        }
      });
  }

  private final class RenameAction extends DumbAwareAction {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      // update runs on the event dispatch thread because it reads the Swing tree selection.
      return ActionUpdateThread.EDT;
    }

    private RenameAction() {
      super(SshBundle.message("ssh.master.component.rename.action"),
            SshBundle.message("ssh.master.component.rename.action"),
            AllIcons.Actions.EditSource);
      registerCustomShortcutSet(CommonShortcuts.getRename(), myTree);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      TreePath[] paths = myTree.getSelectionPaths();
      // Enabled for exactly one selected path; with none or several, the action is greyed out.
      e.getPresentation().setEnabled(paths != null && paths.length == 1);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      SshEntityConfigurable configurable = getSingleSelectedSshEntityConfigurable();
      if (configurable == null) return;
      SshUiData sshUiData = configurable.getEditableObject();
      String name = getNewName(sshUiData, SshBundle.message("ssh.master.component.rename.action"));
      // Cancelling or keeping the same name changes nothing. Otherwise the custom name is set
      // through the configurable, and TREE_UPDATER redraws the label.
      if (name == null || name.equals(sshUiData.getName())) return;
      configurable.setCustomName(name);
      TREE_UPDATER.run();
    }
  }

  /**
   * Main variant that listens to SshConfigManager and reloads when the stored configurations
   * change.
   */
  static class MainSshConfigsMasterComponent extends SshConfigsMasterComponent implements SshConfigManager.Listener {
    private HierarchyListener myHierarchyListener;

    MainSshConfigsMasterComponent(@NotNull Project project) {
      super(project, getDefaultVisibilityInSettings(project));
    }

    @NotNull
    private static SshConfigVisibility getDefaultVisibilityInSettings(@NotNull Project project) {
      // Project visibility is chosen only when the PlatformUtils IDE check passes and the project
      // is not the default one, which matches the constructor's assertion.
      return PlatformUtils.isPhpStorm() && !project.isDefault() ? SshConfigVisibility.Project : SshConfigVisibility.App;
    }

    @NotNull
    @Override
    public JComponent createComponent() {
      final JComponent component = super.createComponent();
      myHierarchyListener = new HierarchyListener() {
        @Override
        public void hierarchyChanged(HierarchyEvent e) {
          // Only showing changes matter. When the panel becomes visible it re-runs addNotify; when
          // it is hidden, the current edits are handed to the manager so they can be restored
          // later.
          if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == 0) return;
          if (e.getComponent().isShowing()) {
            MainSshConfigsMasterComponent.this.addNotify();
          }
          else {
            SshConfigManager.getInstance(myProject).setCurrentData(getCurrentData(), MainSshConfigsMasterComponent.this);
          }
        }
      };
      myWholePanel.addHierarchyListener(myHierarchyListener);
      return component;
    }

    @NotNull
    private List<SshUiData> getCurrentData() {
      List<SshUiData> result = new ArrayList<>();
      // Walks every MyNode under the root and skips configurables that are not SSH ones, building
      // each entry the same way the renderer does.
      for (MyNode node : TreeUtil.treeNodeTraverser(myRoot).filter(MyNode.class)) {
        NamedConfigurable<?> configurable = node.getConfigurable();
        if (!(configurable instanceof SshEntityConfigurable)) continue;
        SshEntityConfigurable sshEntityConfigurable = (SshEntityConfigurable)configurable;
        SshUiData sshUiData =
          sshEntityConfigurable.applyToNewDefaultSshDataIfPossible(isInitialized(configurable));
        result.add(sshUiData);
      }
      return result;
    }

    @Override
    public void disposeUIResources() {
      // Removes the listener only once, and only if createComponent actually installed it and the
      // panel exists.
      if (myHierarchyListener != null && myWholePanel != null) {
        myWholePanel.removeHierarchyListener(myHierarchyListener);
        myHierarchyListener = null;
      }
      super.disposeUIResources();
    }

    @Override
    public void sshConfigsChanged() {
      // Notifications caused by this component's own apply are ignored. Any other change reloads
      // both the saved and current data and keeps the selection by name.
      if (ignoreSelfUpdates) return;
      resetFromData(SshConfigManager.getInstance(myProject).getLastSavedAndCurrentData());
    }
  }
}
