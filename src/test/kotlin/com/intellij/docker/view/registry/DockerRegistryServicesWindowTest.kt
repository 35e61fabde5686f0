/*
 * Drives the Docker Registry part of the Services window end to end against a local registry
 * served from REGISTRY_STATE. Each test adds, edits, refreshes, removes or pulls from a registry
 * through the registered actions on selected registry nodes. It then waits until the rendered tree
 * reaches an expected text, most often BROWSED, the fully loaded registry. The project and window
 * are shared by all tests, so start and stop clear registries and dialog answers around each one.
 */
package com.intellij.docker.view.registry

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.registry.DockerRegistryManager
import com.intellij.docker.registry.node.presentation.Loading
import com.intellij.docker.registry.node.presentation.RootNodePresentationData
import com.intellij.docker.runtimes.DockerServerRuntimesManager
import com.intellij.docker.splitApi.registry.FrontendDockerRegistryManager
import com.intellij.docker.view.DockerMainServiceViewContributor
import com.intellij.docker.view.answerDialog
import com.intellij.docker.view.await
import com.intellij.docker.view.lines
import com.intellij.docker.view.onEdt
import com.intellij.docker.view.perform
import com.intellij.docker.view.update
import com.intellij.execution.services.ServiceViewManager
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TestDialogManager
import com.sun.net.httpserver.HttpServer
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import javax.swing.tree.TreePath
import kotlin.io.path.writeText
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/**
 * The Docker Registry jobs of the Services window: the registry actions as plugin.xml registers
 * them, on the selected node, through the frontend registry manager and the backend, against the
 * registry stand-in.
 */
class DockerRegistryServicesWindowTest {
  private val registries = DockerRegistryManager.getInstance()
  private lateinit var registry: HttpServer
  private lateinit var address: String

  @BeforeEach
  fun start() {
    // Port 0 lets the registry take a free port. The address is host and port without a scheme, in
    // the form the registry dialog expects.
    registry = dockerregistry.start(0, REGISTRY_STATE)
    address = "127.0.0.1:${registry.address.port}"
    // Touching the lazy view opens the window once for the class.
    view
    registries.registries.toList().forEach { registries.removeRegistry(it.id) }
    await { tree() == "Docker Registry" }
  }

  @AfterEach
  fun stop() {
    TestDialogManager.testDialog = null
    TestDialogManager.testDialogWrapper = null
    // Registries are cleared here too, so none remain registered after the class's last test.
    registries.registries.toList().forEach { registries.removeRegistry(it.id) }
    registry.stop(0)
  }

  @Test
  fun `a registry's node loads its namespaces, repositories and tags, a Loading node first`() {
    val dto = registries.addRegistry("local", address, "")
    // Before the namespaces arrive, the frontend answers with a single Loading placeholder, which
    // BROWSED replaces once loading ends.
    assertEquals(listOf(Loading::class.java), FrontendDockerRegistryManager.getInstance()
      .getNamespacePresentations(project, RootNodePresentationData(dto.id, dto.name, dto.address, dto.username)).map { it.javaClass })
    await { tree() == BROWSED }
  }

  @Test
  fun `a registry that does not answer shows the Failed node`() {
    registries.addRegistry("nowhere", "127.0.0.1:1", "")
    await { tree() == "Docker Registry\n  nowhere\n    Failed to load" }
  }

  @Test
  fun `add asks for the registry, cancel adds nothing`() {
    var asked = 0
    // Returning false cancels the add dialog. The counter proves it was shown even though no
    // registry appears.
    TestDialogManager.testDialogWrapper = { asked++; false }
    perform("Docker.AddDockerRegistry")
    await { asked == 1 }
    assertEquals("Docker Registry", tree())
    answerDialog("local", address)
    perform("Docker.AddDockerRegistry")
    await { tree() == BROWSED }
  }

  @Test
  fun `edit changes the registry and loads it again`() {
    registries.addRegistry("old", "127.0.0.1:1", "")
    await { tree() == "Docker Registry\n  old\n    Failed to load" }
    answerDialog("local", address)
    perform("Docker.DockerRegistryEditConfigurationAction", "old")
    await { tree() == BROWSED }
    assertEquals(address, registries.registries.single().address)
  }

  @Test
  fun `refresh loads the registry again and selects it`() {
    val port = registry.address.port
    registry.stop(0)
    registries.addRegistry("local", address, "")
    await { tree() == "Docker Registry\n  local\n    Failed to load" }
    // Restarting on the same port keeps the registered address valid, so only a refresh is needed
    // to load it.
    registry = dockerregistry.start(port, REGISTRY_STATE)
    perform("Docker.DockerRegistryRefreshAction", "local")
    await { tree() == BROWSED }
    // Refreshing from a tag node reloads the whole registry and moves the selection up to the
    // registry node.
    perform("Docker.DockerRegistryRefreshAction", "local", "team", "web", "1.0")
    await { tree() == BROWSED && selected() == "local" }
  }

  @Test
  fun `remove asks first`() {
    registries.addRegistry("local", address, "")
    await { tree() == BROWSED }
    var asked = 0
    TestDialogManager.testDialog = { asked++; Messages.NO }
    perform("Docker.DockerRegistryRemoveAction", "local")
    await { asked == 1 }
    assertEquals(BROWSED, tree())
    TestDialogManager.testDialog = { Messages.YES }
    perform("Docker.DockerRegistryRemoveAction", "local")
    await { tree() == "Docker Registry" }
  }

  @Test
  fun `pull is disabled without a Docker server, pulls a tag or a whole repository into the server's Images group`() {
    val servers = DockerServerRuntimesManager.getInstance()
    runBlocking { servers.servers.toList().forEach { servers.removeServer(it) } }
    registries.addRegistry("local", address, "")
    await { tree() == BROWSED }
    // With no Docker server, Pull is shown but disabled. The wait allows for the action state to
    // settle.
    await { !update("Docker.DockerRegistryPullAction", "local", "team", "web", "1.1").isEnabled }
    // An empty engine state means the image list holds only what the pulls below add.
    val state = Files.createTempFile("engine", ".json").also { it.writeText("{}") }
    val engine = dockerengine.start(0, state)
    try {
      runBlocking { servers.connect(servers.addServer("local", "tcp://127.0.0.1:${engine.address.port}")) }
      await { update("Docker.DockerRegistryPullAction", "local", "team", "web", "1.1").isEnabled }
      perform("Docker.DockerRegistryPullAction", "local", "team", "web", "1.1")
      // A pulled tag is stored under the registry address, namespace, repository and tag.
      await { images() == listOf("$address/team/web:1.1") }
      await { update("Docker.DockerRegistryPullAction", "local", "tools", "builder").isEnabled }
      perform("Docker.DockerRegistryPullAction", "local", "tools", "builder")
      // Pulling a repository node pulls every tag of it: tools/builder has 2025.1 and latest.
      await { images() == listOf("$address/team/web:1.1", "$address/tools/builder:2025.1", "$address/tools/builder:latest") }
      await { dockerTree().contains("Images\n      $address/team/web:1.1\n      $address/tools/builder:2025.1") }
      // Pull is hidden on a namespace node: only repositories and tags can be pulled.
      assertFalse(update("Docker.DockerRegistryPullAction", "local", "team").isVisible)
    }
    finally {
      // The server is removed before its engine stops, so no connected server is left for later
      // tests.
      runBlocking { servers.servers.toList().forEach { servers.removeServer(it) } }
      engine.stop(0)
    }
  }

  private fun images() = DockerAgent("tcp://127.0.0.1:" + DockerServerRuntimesManager.getInstance().servers.single().engineUrl.substringAfterLast(':'))
    .client.listImagesCmd().exec().flatMap { it.repoTags.orEmpty().toList() }.sorted()

  private fun tree(): String = lines(DockerRegistryServiceViewContributor::class.java)

  private fun dockerTree(): String = lines(DockerMainServiceViewContributor::class.java)

  private fun lines(contributor: Class<*>): String = view.lines(contributor)

  private fun selected(): String? = onEdt { view.tree.selectionPath?.lastPathComponent?.toString() }

  private fun select(vararg path: String) = onEdt {
    view.rebuild()
    // Only registry nodes are matched, because a path like "local" also names a server in the
    // Docker tree.
    val node = view.nodes().first { node -> node.rootContributor is DockerRegistryServiceViewContributor && node.path.drop(2).map { it.toString() } == path.toList() }
    view.tree.selectionPath = TreePath(node.path)
  }

  private fun update(actionId: String, vararg path: String): Presentation {
    select(*path)
    return view.update(actionId)
  }

  private fun perform(actionId: String, vararg path: String) {
    // With no path, the selection is cleared, so Add does not act on whatever node was selected
    // before.
    if (path.isEmpty()) onEdt { view.tree.clearSelection() } else select(*path)
    view.perform(actionId)
  }

  private fun await(condition: () -> Boolean) = await(::tree, condition)

  companion object {
    init {
      System.setProperty("docker.split.service.view.enabled", "true")
    }

    private val project by lazy { ProjectManager.getInstance().openProject("registry-test", Files.createTempDirectory("project").toString()) }
    private val view by lazy { ServiceViewManager.getInstance(project).also { onEdt { it.showServices() } } }

    // Created once at class load and reused when the registry restarts. hello has no namespace, so
    // BROWSED shows it under library.
    private val REGISTRY_STATE: Path = Files.createTempFile("registry", ".json").also {
      it.writeText("""{"repositories": {"team/web": ["1.0", "1.1"], "team/worker": ["2.3"], "tools/builder": ["2025.1", "latest"], "hello": ["latest"]}}""")
    }

    private val BROWSED = """
      Docker Registry
        local
          library
            hello
              latest
          team
            web
              1.0
              1.1
            worker
              2.3
          tools
            builder
              2025.1
              latest""".trimIndent()
  }
}
