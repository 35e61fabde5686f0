// Stand-in for the IDE platform: the Services window of a project. A tree of every registered
// `serviceViewContributor` (root = the contributor's view descriptor, children = its services, a
// service that is itself a contributor brings its own), with the selected node's toolbar actions,
// a right-click popup of its popup actions, double-click, the Delete key, the selected node's
// content on the right, links for empty-tree suggestions and a status line. The tree is rebuilt on
// every ServiceEventListener event of the application or the project.
package com.intellij.execution.services

import com.intellij.ide.projectView.PresentationData
import com.intellij.navigation.ItemPresentation
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.SimpleDataContext
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import java.awt.BorderLayout
import java.awt.Component
import java.awt.GraphicsEnvironment
import java.awt.event.ActionEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.AbstractAction
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JCheckBoxMenuItem
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JMenu
import javax.swing.JMenuItem
import javax.swing.JPanel
import javax.swing.JPopupMenu
import javax.swing.JScrollPane
import javax.swing.JSplitPane
import javax.swing.JToolBar
import javax.swing.JTree
import javax.swing.KeyStroke
import javax.swing.SwingUtilities
import javax.swing.Timer
import javax.swing.ToolTipManager
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeCellRenderer
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath

@Service(Service.Level.PROJECT)
class ServiceViewManager(private val project: Project) {
  /** A node of the tree: a contributor's view, or one service with its descriptor. */
  class Node(val rootContributor: ServiceViewContributor<*>, val service: Any?, val descriptor: ServiceViewDescriptor) : DefaultMutableTreeNode() {
    /** What actions see as this node's service. */
    val item: Any?
      get() = (service as? ServiceViewProvidingContributor<*, *>)?.asService() ?: service

    val key: String
      get() = (parent as? Node)?.key.orEmpty() + "/" + (descriptor.getId() ?: item.toString())

    /**
     * Selection, expansion and focus are always passed as false here, and only isLeaf reflects the
     * node, whereas the IDE passes the node's actual selected, expanded and focused state to
     * getCustomPresentation.
     */
    val presentation: ItemPresentation?
      get() = descriptor.getCustomPresentation(ServiceViewOptions(), ServiceViewItemState(false, false, isLeaf, false))

    override fun toString(): String = presentation?.presentableText.orEmpty()
  }

  private val root = DefaultMutableTreeNode()
  val tree: JTree = JTree(DefaultTreeModel(root)).apply { isRootVisible = false; showsRootHandles = true }
  val toolbar = JToolBar().apply { isFloatable = false }
  val suggestions = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
  private val content = JPanel(BorderLayout())
  private val status = JLabel(" ")
  private var selected: Node? = null

  val contributors: List<ServiceViewContributor<*>>
    get() = ServiceViewContributor.CONTRIBUTOR_EP_NAME.extensionList

  val component: JComponent by lazy {
    tree.cellRenderer = object : DefaultTreeCellRenderer() {
      override fun getTreeCellRendererComponent(tree: JTree, value: Any?, sel: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean): Component {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus)
        val presentation = (value as? Node)?.presentation
        text = listOfNotNull(presentation?.presentableText, presentation?.locationString).joinToString("  ")
        icon = presentation?.getIcon(false)
        toolTipText = (presentation as? PresentationData)?.tooltip
        return this
      }
    }
    ToolTipManager.sharedInstance().registerComponent(tree)
    tree.addTreeSelectionListener { selectionChanged() }
    tree.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        if (e.clickCount == 2 && SwingUtilities.isLeftMouseButton(e)) selected?.descriptor?.handleDoubleClick(e)
      }

      override fun mousePressed(e: MouseEvent) = popup(e)

      override fun mouseReleased(e: MouseEvent) = popup(e)
    })
    tree.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete")
    tree.actionMap.put("delete", object : AbstractAction() {
      override fun actionPerformed(e: ActionEvent) {
        delete()
      }
    })
    val left = JPanel(BorderLayout()).apply {
      add(JScrollPane(tree), BorderLayout.CENTER)
      add(suggestions, BorderLayout.SOUTH)
    }
    JPanel(BorderLayout()).apply {
      add(toolbar, BorderLayout.NORTH)
      add(JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, content).apply { resizeWeight = 0.35 }, BorderLayout.CENTER)
      add(status, BorderLayout.SOUTH)
    }
  }

  init {
    val listener = ServiceEventListener { SwingUtilities.invokeLater { rebuild() } }
    ApplicationManager.getApplication().messageBus.connect(project).subscribe(ServiceEventListener.TOPIC, listener)
    project.messageBus.connect(project).subscribe(ServiceEventListener.TOPIC, listener)
    project.messageBus.connect(project).subscribe(Notifications.TOPIC, Notifications { setStatus(it.title + ": " + it.content) })
  }

  /** Opens the window (a frame, unless the JVM is headless) and tells the listeners its tool windows are shown. */
  fun showServices(): JComponent {
    rebuild()
    val ids = contributors.map { getToolWindowId(it.javaClass) }.distinct()
    if (!GraphicsEnvironment.isHeadless()) {
      JFrame(ids.joinToString(" | ") + " - " + project.name).apply {
        contentPane = component
        setSize(1000, 600)
        defaultCloseOperation = JFrame.DISPOSE_ON_CLOSE
        isVisible = true
        // The toolbar's actions update while the window is open, as a toolbar in the IDE does.
        Timer(500) { if (isDisplayable) updateToolbar() else (it.source as Timer).stop() }.start()
      }
    }
    ids.forEach { project.messageBus.syncPublisher(ToolWindowManagerListener.TOPIC).toolWindowShown(ToolWindow(it, project)) }
    return component
  }

  fun getToolWindowId(contributorClass: Class<*>): String =
    (contributors.firstOrNull { contributorClass.isInstance(it) }?.getViewDescriptor(project) as? ServiceViewToolWindowDescriptor)?.getToolWindowId()
    ?: "Services"

  /** Shows [text] in the status line, blank for null; with [shown], only while the line still shows that. */
  fun setStatus(text: String?, shown: String? = null) = SwingUtilities.invokeLater { if (shown == null || status.text == shown) status.text = text ?: " " }

  /** Builds the tree anew from the contributors, keeping what was expanded and selected. */
  fun rebuild() {
    component
    val expanded = nodes().filter { tree.isExpanded(TreePath(it.path)) }.map { it.key }.toSet()
    val selectedKey = selected?.key
    root.removeAllChildren()
    suggestions.removeAll()
    for (contributor in contributors) {
      val node = Node(contributor, null, contributor.getViewDescriptor(project))
      root.add(node)
      addServices(node, contributor)
      val suggestion = contributor.getEmptyTreeSuggestion()
      if (node.childCount == 0 && suggestion != null) {
        suggestions.add(JButton("<html><a href=''>${suggestion.text}</a></html>", suggestion.icon).apply {
          isBorderPainted = false
          isContentAreaFilled = false
          addActionListener { suggestion.onActivate(dataContext(), null) }
        })
      }
    }
    (tree.model as DefaultTreeModel).reload()
    nodes().forEach { if (it.parent === root || it.key in expanded) tree.expandPath(TreePath(it.path)) }
    nodes().firstOrNull { it.key == selectedKey }?.let { tree.selectionPath = TreePath(it.path) } ?: tree.clearSelection()
    suggestions.revalidate()
    updateToolbar()
  }

  @Suppress("UNCHECKED_CAST")
  private fun addServices(parent: Node, contributor: ServiceViewContributor<*>) {
    for (service in contributor.getServices(project)) {
      val node = Node(parent.rootContributor, service, (contributor as ServiceViewContributor<Any?>).getServiceDescriptor(project, service))
      parent.add(node)
      if (service is ServiceViewContributor<*>) addServices(node, service)
    }
  }

  fun nodes(): List<Node> = root.preorderEnumeration().toList().filterIsInstance<Node>()

  /**
   * contributorClass, activate and focus are ignored here and nothing is returned, unlike the
   * IDE's select, which returns a promise and with activate and focus also shows and focuses the
   * tool window.
   */
  fun select(service: Any, contributorClass: Class<*>, activate: Boolean, focus: Boolean) = SwingUtilities.invokeLater {
    nodeOf(service)?.let { tree.selectionPath = TreePath(it.path); tree.scrollPathToVisible(tree.selectionPath) }
  }

  /**
   * contributorClass is ignored here and nothing is returned, unlike the IDE's expand, which
   * returns a promise.
   */
  fun expand(service: Any, contributorClass: Class<*>) = SwingUtilities.invokeLater {
    nodeOf(service)?.let { tree.expandPath(TreePath(it.path)) }
  }

  private fun nodeOf(service: Any): Node? = nodes().firstOrNull { it.item == service } ?: run { rebuild(); nodes().firstOrNull { it.item == service } }

  /** The data the window's actions see: the project, the selected services, the contributors and what the selected root provides. */
  fun dataContext(): DataContext {
    val nodes = tree.selectionPaths.orEmpty().mapNotNull { it.lastPathComponent as? Node }
    val values = HashMap<String, Any?>()
    val rootDescriptor = nodes.firstOrNull()?.let { n -> nodes().first { it.parent === root && it.rootContributor === n.rootContributor }.descriptor }
    if (rootDescriptor is UiDataProvider) values += DataSink().also { rootDescriptor.uiDataSnapshot(it) }.values
    values[CommonDataKeys.PROJECT.name] = project
    values[PlatformCoreDataKeys.SELECTED_ITEMS.name] = nodes.mapNotNull { it.item }.toTypedArray()
    values[ServiceViewActionUtils.CONTRIBUTORS_KEY.name] = contributors.toSet()
    return SimpleDataContext(values)
  }

  private fun event(action: AnAction): AnActionEvent = AnActionEvent.createFromAnAction(action, null, "ServicesView", dataContext())

  private fun selectionChanged() {
    val node = tree.selectionPath?.lastPathComponent as? Node
    if (node !== selected) {
      selected?.descriptor?.onNodeUnselected()
      selected = node
      node?.descriptor?.onNodeSelected(listOf(node.item))
      content.removeAll()
      node?.descriptor?.getContentComponent()?.let { content.add(it, BorderLayout.CENTER) }
      content.revalidate()
      content.repaint()
    }
    updateToolbar()
  }

  private fun delete() {
    val provider = dataContext().getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER) ?: return
    val context = dataContext()
    if (provider.canDeleteElement(context)) provider.deleteElement(context)
  }

  /** The leaf actions of a group as the update of each decides: visible ones only, nested popups as groups. */
  fun visibleActions(group: ActionGroup?): List<Pair<AnAction, AnActionEvent>> =
    group?.getChildren(null).orEmpty().flatMap { action ->
      val event = event(action)
      action.update(event)
      when {
        !event.presentation.isVisible -> emptyList()
        action is ActionGroup && !action.isPopup -> visibleActions(action)
        else -> listOf(action to event)
      }
    }

  /** What the toolbar's buttons show: they are made anew only when it changes. */
  private var toolbarShows: List<Any?>? = null

  private fun updateToolbar() {
    val actions = selected?.descriptor?.let { visibleActions(it.getToolbarActions()) }.orEmpty()
    val shows = actions.map { (action, event) -> listOf(action, event.presentation.text, event.presentation.description, event.presentation.isEnabled) }
    if (shows == toolbarShows) return
    toolbarShows = shows
    toolbar.removeAll()
    // The window's own Add Service button: the actions added to the ServiceView.AddService group.
    (ActionManager.getInstance().getAction("ServiceView.AddService") as? ActionGroup)?.let { add ->
      toolbar.add(JButton("+").apply { toolTipText = "Add Service"; addActionListener { menu(add, JPopupMenu()).show(this, 0, height) } })
    }
    for ((action, event) in actions) {
      if (action === Separator) {
        toolbar.addSeparator()
        continue
      }
      toolbar.add(JButton(event.presentation.text, event.presentation.icon).apply {
        isEnabled = event.presentation.isEnabled
        toolTipText = event.presentation.description
        addActionListener {
          if (action is ActionGroup) menu(action, JPopupMenu()).show(this, 0, height) else ActionUtil.performAction(action, event(action))
          updateToolbar()
        }
      })
    }
    toolbar.revalidate()
    toolbar.repaint()
  }

  private fun popup(e: MouseEvent) {
    if (!e.isPopupTrigger) return
    val path = tree.getPathForLocation(e.x, e.y) ?: return
    if (!tree.isPathSelected(path)) tree.selectionPath = path
    val group = selected?.descriptor?.getPopupActions() ?: return
    menu(group, JPopupMenu()).show(tree, e.x, e.y)
  }

  private fun <M : JComponent> menu(group: ActionGroup, menu: M): M {
    for ((action, event) in visibleActions(group)) {
      val item = when {
        action === Separator -> { (menu as? JPopupMenu)?.addSeparator(); continue }
        action is ActionGroup -> menu(action, JMenu(event.presentation.text))
        action is ToggleAction -> JCheckBoxMenuItem(event.presentation.text, action.isSelected(event))
        else -> JMenuItem(event.presentation.text, event.presentation.icon)
      }
      item.isEnabled = event.presentation.isEnabled
      if (action !is ActionGroup) item.addActionListener { ActionUtil.performAction(action, event(action)); updateToolbar() }
      menu.add(item)
    }
    return menu
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ServiceViewManager = project.getService(ServiceViewManager::class.java)
  }
}
