/*
 * Drives the SSH configurations settings page through its own Swing components. openPage
 * instantiates the configurable registered in plugin.xml. Tests then click buttons found by text
 * and type into fields found by their labels, and apply stores the edits through SshConfigManager,
 * which the tests read back. All component access goes through edt. A replaced Messages dialog
 * records every prompt and answers from a queue.
 */
package com.intellij.ssh.ui.unified

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.MasterDetailsComponent.MyNode
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Disposer
import com.intellij.ssh.SshBundle.message
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import java.awt.Component
import java.awt.Container
import java.nio.file.Path
import javax.swing.AbstractButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.text.JTextComponent
import javax.swing.tree.TreePath
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/**
 * The jobs of the SSH Configurations page, on the page that plugin.xml registers, driven through its buttons and
 * fields as the Settings dialog shows them; input dialogs answer from [answers].
 */
class SshConfigsSettingsTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: Project
  /**
   * Kept so close can put the real dialog back.
   */
  private val defaultDialog = Messages.dialog
  private val prompts = ArrayList<String?>()
  /**
   * Answers are consumed in order, and once the queue is empty the dialog returns null.
   */
  private val answers = ArrayDeque<String?>()

  @BeforeEach
  fun open() {
    System.setProperty("idea.config.path", dir.toString())
    project = ProjectManager.openProject("ssh", dir.toString())
    Messages.dialog = { _, _, _, message, _ -> prompts += message; answers.removeFirstOrNull() }
  }

  @AfterEach
  fun close() {
    Messages.dialog = defaultDialog
    Disposer.dispose(project)
  }

  @Test
  fun `lists the stored configurations`() {
    store("a", "b")
    assertEquals(listOf("a", "b"), names(openPage()))
  }

  @Test
  fun `adds a configuration with host, port, user and password`() {
    val page = openPage()
    edt { click(page, message("ssh.master.component.add.action")) }
    edt {
      field(page, "Host:").text = "example.test"
      field(page, "Port:").text = "2222"
      field(page, "Username:").text = "dev"
      field(page, "Password:").text = "pw"
    }
    apply(page)
    val saved = SshConfigManager.getInstance(project).getLastSavedAndCurrentData().lastSavedData.single()
    // With no custom name, the stored name is built as user@host:port from the typed fields.
    assertEquals("dev@example.test:2222", saved.name)
    assertEquals("pw", saved.password)
  }

  @Test
  fun `the tree label of a new configuration follows the host as it is typed`() {
    val page = openPage()
    edt { click(page, message("ssh.master.component.add.action")) }
    // Row 0 is the only configuration, and its width must grow once a host is typed, which shows
    // that its label changed.
    val width = edt { tree(page).getRowBounds(0).width }
    edt { field(page, "Host:").text = "example.test" }
    assertTrue(edt { tree(page).getRowBounds(0).width } > width)
  }

  @Test
  fun `copies a configuration under a new name and id`() {
    store("a")
    val page = openPage()
    select(page, "a")
    answers += "a copy"
    edt { click(page, message("ssh.master.component.copy.action")) }
    apply(page)
    val stored = SshConfigManager.getInstance(project).configs
    assertEquals(listOf("a", "a copy"), stored.map { it.presentableFullName })
    // The copy gets an id of its own, not the original's.
    assertNotEquals(stored[0].id, stored[1].id)
  }

  @Test
  fun `renames a configuration`() {
    store("a")
    val page = openPage()
    select(page, "a")
    answers += "b"
    edt { click(page, message("ssh.master.component.rename.action")) }
    apply(page)
    assertEquals(listOf("b"), SshConfigManager.getInstance(project).configs.map { it.presentableFullName })
  }

  @Test
  fun `refuses to rename a configuration to the name of another`() {
    store("a", "b")
    val page = openPage()
    select(page, "b")
    // The first answer clashes with the other configuration, so a second prompt shows the
    // already-exists text. The null answer then ends the rename without modifying the page.
    answers += listOf("a", null)
    edt { click(page, message("ssh.master.component.rename.action")) }
    assertEquals(2, prompts.size)
    assertTrue(prompts[1]!!.startsWith(message("ssh.master.component.rename.server.or.group.named.0.already.exists", "a")))
    assertFalse(edt { page.configurable.isModified })
    assertEquals(listOf("a", "b"), names(page))
  }

  @Test
  fun `removes a configuration`() {
    store("a", "b")
    val page = openPage()
    select(page, "a")
    // This button's text is a plain string, unlike the bundle messages of the other actions.
    edt { click(page, "Remove") }
    apply(page)
    assertEquals(listOf("b"), SshConfigManager.getInstance(project).configs.map { it.presentableFullName })
  }

  @Test
  fun `applies an edit, which the page shows again on reopen`() {
    store("a")
    val page = openPage()
    select(page, "a")
    edt { field(page, "Host:").text = "edited.test" }
    apply(page)
    // Disposing the UI and opening a fresh configurable shows that the host comes from stored
    // data, not from the old page's fields.
    edt { page.configurable.disposeUIResources() }
    val reopened = openPage()
    select(reopened, "a")
    assertEquals("edited.test", edt { field(reopened, "Host:").text })
  }

  @Test
  fun `tests the connection to the local sshd`() {
    assertEquals(message("ssh.editor.successfully.connected"), testConnection(System.getenv("SSH_TEST_PASSWORD")))
  }

  @Test
  fun `reports a failed connection test for a wrong password`() {
    // The report must start with the message formatted with an empty argument.
    assertTrue(testConnection("wrong-password")!!.startsWith(message("ssh.editor.can.t.connect.to.remote.host.0", "")))
  }

  // Adds a configuration for the sshd that .ci/sshd starts, and answers what Test Connection reports.
  private fun testConnection(password: String?): String? {
    assumeTrue(System.getenv("SSH_TEST_PORT") != null, "no sshd: run .ci/sshd and export what it prints")
    val page = openPage()
    edt { click(page, message("ssh.master.component.add.action")) }
    edt {
      field(page, "Host:").text = System.getenv("SSH_TEST_HOST")
      field(page, "Port:").text = System.getenv("SSH_TEST_PORT")
      field(page, "Username:").text = System.getenv("SSH_TEST_USER")
      field(page, "Password:").text = password
      click(page, message("ssh.editor.test.connection"))
    }
    // Test Connection reports through the replaced dialog, so its result is the last recorded
    // prompt.
    return prompts.last()
  }

  private fun store(vararg names: String) {
    // Items differ only by custom name. Each has the same host and user.
    val items = names.map { SshUiData.create(SshConfig(true).apply { customName = it; host = "h"; username = "u" }, false) }
    SshConfigManager.getInstance(project).applyData(items, null)
  }

  private class Page(val configurable: Configurable, val component: JComponent)

  // As the Settings dialog opens the registered page: its component, then reset.
  private fun openPage(): Page = edt {
    val registered = PluginXml.extensions("com.intellij.projectConfigurable").single { it["id"] == "Docker.SshConfigsConfigurable" }
    val configurable = PluginXml.instantiate<Configurable>(registered["instance"]!!, project)
    Page(configurable, configurable.createComponent()).also { configurable.reset() }
  }

  private fun apply(page: Page) = edt {
    // Checking isModified first fails the test when its UI edits never reached the configurable,
    // instead of silently applying nothing.
    assertTrue(page.configurable.isModified)
    page.configurable.apply()
  }

  private fun tree(page: Page): JTree = all<JTree>(page.component).single()

  private fun names(page: Page): List<String> = edt { (tree(page).model.root as MyNode).children().toList().map { (it as MyNode).displayName } }

  private fun select(page: Page, name: String) = edt {
    val root = tree(page).model.root as MyNode
    // The path runs from the root to the one child with that display name. single fails on a
    // missing or duplicated name.
    tree(page).selectionPath = TreePath(arrayOf(root, root.children().toList().single { (it as MyNode).displayName == name }))
  }

  /**
   * Exactly one shown button may carry the text. Callers wrap the call in edt.
   */
  private fun click(page: Page, text: String) = all<AbstractButton>(page.component).single { it.text == text && shown(it) }.doClick()

  private fun field(page: Page, label: String): JTextComponent =
    all<JLabel>(page.component).single { it.text == label && shown(it) }.labelFor as JTextComponent

  /**
   * A component counts as shown only when it and every ancestor are visible, so hidden parts of
   * the page are ignored.
   */
  private fun shown(component: Component) = generateSequence(component) { it.parent }.all { it.isVisible }

  private inline fun <reified T> all(component: Component): List<T> = descendants(component).filterIsInstance<T>()

  /**
   * Depth-first, listing each component before its children. A non-container contributes only
   * itself.
   */
  private fun descendants(component: Component): List<Component> =
    listOf(component) + (component as? Container)?.components.orEmpty().flatMap(::descendants)

  // Runs on the Swing thread, after what earlier steps left queued there (the editor of a new selection).
  private fun <T> edt(block: () -> T): T {
    var result: Result<T>? = null
    // runCatching keeps an exception thrown on the Swing thread, failed assertions included, and
    // getOrThrow rethrows it here. The test therefore sees the exception itself, not one wrapped
    // by invokeAndWait.
    SwingUtilities.invokeAndWait { result = runCatching(block) }
    return result!!.getOrThrow()
  }
}
