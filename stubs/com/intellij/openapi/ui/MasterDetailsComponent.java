// Stand-in for the IDE platform: a settings page of named items, their tree on the left under a toolbar of the
// actions the subclass hands it, the selected item's editor on the right. An editor is built and reset when its
// item is first selected; isModified and apply go through the editors built so far, and removed stored items.
package com.intellij.openapi.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.ui.IconManager;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The tree under myRoot drives the details side: initTree installs the only selection listener,
 * which on a later event swaps in the selected editor, refreshes the toolbar buttons and relabels
 * the nodes. myInitialized keeps, in first-shown order, each editor that updateSelection has built
 * and reset; reset, isModified and apply walk only those, and dispose, called by clearChildren,
 * disposeUIResources and removal, drops one. Removing the selected node counts as a change only
 * when wasObjectStored says so, then selects the node at the same index, or the last one, if any
 * remain. createComponent builds the panel once and returns it.
 */
public abstract class MasterDetailsComponent implements Configurable {
  protected static final Logger LOG = Logger.getInstance(MasterDetailsComponent.class);
  protected static final Icon COPY_ICON =
    IconManager.getInstance().loadRasterizedIcon("actions/copy.svg", MasterDetailsComponent.class.getClassLoader(), 0, 0);

  protected final MyNode myRoot = new MyNode(null);
  protected final JTree myTree = new JTree(new DefaultTreeModel(myRoot));
  protected JComponent myWholePanel;
  /** Redraws the labels of the tree and the editors' banners, which follow the editors. */
  protected final Runnable TREE_UPDATER = () -> {
    for (MyNode node : children()) {
      model().nodeChanged(node);
      node.getConfigurable().updateBanner();
    }
  };
  private final JPanel myDetails = new JPanel(new BorderLayout());
  private final Set<NamedConfigurable<?>> myInitialized = new LinkedHashSet<>();
  private final List<Runnable> myActionUpdaters = new ArrayList<>();
  private boolean myHasDeletedItems;

  /** The selection's editor follows on the next event, after the code that selected has finished; the labels are redrawn. */
  protected void initTree() {
    myTree.setRootVisible(false);
    myTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    myTree.addTreeSelectionListener(e -> SwingUtilities.invokeLater(() -> {
      updateSelection(getSelectedConfigurable());
      myActionUpdaters.forEach(Runnable::run);
      TREE_UPDATER.run();
    }));
  }

  protected String getEmptySelectionString() {
    return null;
  }

  protected abstract List<AnAction> createActions(boolean fromPopup);

  @Override
  public JComponent createComponent() {
    if (myWholePanel == null) {
      JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 2));
      List<AnAction> actions = createActions(false);
      for (AnAction action : actions != null ? actions : Collections.<AnAction>emptyList()) toolbar.add(createButton(action));
      JPanel master = new JPanel(new BorderLayout());
      master.add(toolbar, BorderLayout.NORTH);
      master.add(new JScrollPane(myTree), BorderLayout.CENTER);
      myWholePanel = new JPanel(new BorderLayout());
      myWholePanel.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, master, myDetails), BorderLayout.CENTER);
      myWholePanel.setPreferredSize(new Dimension(900, 520));
      updateSelection(getSelectedConfigurable());
    }
    return myWholePanel;
  }

  // A button runs its action as the IDE does (update, then perform if enabled), and is enabled by its update.
  private JButton createButton(AnAction action) {
    JButton button = new JButton(action.getTemplateText());
    button.setToolTipText(action.getTemplatePresentation().getDescription());
    button.addActionListener(e -> ActionUtil.performAction(action, event(action)));
    Runnable updater = () -> {
      AnActionEvent event = event(action);
      action.update(event);
      button.setEnabled(event.getPresentation().isEnabled());
    };
    // The buttons' enabled state is refreshed only when they are made and after each tree
    // selection change, unlike the platform's action toolbar, which updates its actions on its
    // own.
    myActionUpdaters.add(updater);
    updater.run();
    return button;
  }

  private static AnActionEvent event(AnAction action) {
    return AnActionEvent.createFromAnAction(action, null, "MasterDetails", DataContext.EMPTY_CONTEXT);
  }

  /** Shows the editor of [configurable], built and reset on its first showing, or the empty selection text. */
  protected void updateSelection(NamedConfigurable configurable) {
    myDetails.removeAll();
    if (configurable == null) {
      String text = getEmptySelectionString();
      myDetails.add(new JLabel(text != null ? text : "", SwingConstants.CENTER));
    }
    else {
      JComponent component = configurable.createComponent();
      if (myInitialized.add(configurable)) configurable.reset();
      myDetails.add(component);
    }
    myDetails.revalidate();
    myDetails.repaint();
  }

  /** Brings the editor side up to date when the page is shown again. */
  public void addNotify() {
    updateSelection(getSelectedConfigurable());
  }

  protected boolean isInitialized(NamedConfigurable configurable) {
    return myInitialized.contains(configurable);
  }

  protected void addNode(MyNode node, MyNode parent) {
    model().insertNodeInto(node, parent, parent.getChildCount());
  }

  protected void clearChildren() {
    for (MyNode node : children()) dispose(node.getConfigurable());
    myRoot.removeAllChildren();
    model().reload();
  }

  protected void onItemDeleted(Object item) {
  }

  /** Whether the item was stored, so that removing it is a change to apply. */
  protected boolean wasObjectStored(Object editableObject) {
    return false;
  }

  public JTree getTree() {
    return myTree;
  }

  protected NamedConfigurable getSelectedConfigurable() {
    TreePath path = myTree.getSelectionPath();
    return path != null ? ((MyNode)path.getLastPathComponent()).getConfigurable() : null;
  }

  protected Object getSelectedObject() {
    NamedConfigurable configurable = getSelectedConfigurable();
    return configurable != null ? configurable.getEditableObject() : null;
  }

  /** Selects the node whose editor edits [editableObject], or nothing. */
  protected void selectNodeInTree(Object editableObject) {
    for (MyNode node : children()) {
      if (editableObject != null && node.getConfigurable().getEditableObject() == editableObject) {
        TreePath path = new TreePath(node.getPath());
        myTree.setSelectionPath(path);
        myTree.scrollPathToVisible(path);
        return;
      }
    }
    myTree.clearSelection();
  }

  @Override
  public void reset() {
    myHasDeletedItems = false;
    for (NamedConfigurable<?> configurable : myInitialized) configurable.reset();
    model().reload();
    updateSelection(getSelectedConfigurable());
  }

  @Override
  public boolean isModified() {
    if (myHasDeletedItems) return true;
    for (NamedConfigurable<?> configurable : myInitialized) {
      if (configurable.isModified()) return true;
    }
    return false;
  }

  @Override
  public void apply() throws ConfigurationException {
    for (NamedConfigurable<?> configurable : myInitialized) {
      if (configurable.isModified()) configurable.apply();
    }
    myHasDeletedItems = false;
  }

  @Override
  public void disposeUIResources() {
    for (MyNode node : children()) dispose(node.getConfigurable());
  }

  private void dispose(NamedConfigurable<?> configurable) {
    myInitialized.remove(configurable);
    configurable.disposeUIResources();
  }

  private void removeSelected() {
    TreePath path = myTree.getSelectionPath();
    if (path == null) return;
    MyNode node = (MyNode)path.getLastPathComponent();
    int index = myRoot.getIndex(node);
    Object item = node.getConfigurable().getEditableObject();
    model().removeNodeFromParent(node);
    dispose(node.getConfigurable());
    if (wasObjectStored(item)) myHasDeletedItems = true;
    onItemDeleted(item);
    if (myRoot.getChildCount() > 0) {
      myTree.setSelectionPath(new TreePath(((MyNode)myRoot.getChildAt(Math.min(index, myRoot.getChildCount() - 1))).getPath()));
    }
  }

  private DefaultTreeModel model() {
    return (DefaultTreeModel)myTree.getModel();
  }

  private List<MyNode> children() {
    List<MyNode> result = new ArrayList<>();
    for (int i = 0; i < myRoot.getChildCount(); i++) result.add((MyNode)myRoot.getChildAt(i));
    return result;
  }

  public static class MyNode extends DefaultMutableTreeNode {
    public MyNode(NamedConfigurable<?> configurable) {
      super(configurable);
    }

    public NamedConfigurable getConfigurable() {
      return (NamedConfigurable)getUserObject();
    }

    public String getDisplayName() {
      return getConfigurable() != null ? getConfigurable().getDisplayName() : "";
    }

    /** No node is drawn in bold here. */
    public boolean isDisplayInBold() {
      return false;
    }
  }

  /** Removes the selected item. */
  protected static class MyDeleteAction extends AnAction {
    private final MasterDetailsComponent myComponent;

    public MyDeleteAction(MasterDetailsComponent component) {
      super("Remove", "Remove", IconManager.getInstance().loadRasterizedIcon("general/remove.svg", MyDeleteAction.class.getClassLoader(), 0, 0));
      myComponent = component;
    }

    @Override
    public void update(AnActionEvent e) {
      e.getPresentation().setEnabled(myComponent.myTree.getSelectionPath() != null);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
      myComponent.removeSelected();
    }
  }
}
