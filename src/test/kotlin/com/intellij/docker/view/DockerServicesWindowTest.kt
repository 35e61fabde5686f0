/*
 * Drives the Docker part of the Services window end to end. Each test adds or connects a server
 * against a local HTTP engine loaded from ENGINE_STATE, runs registered actions on selected nodes,
 * then checks the rendered tree, tooltips, notifications, and the engine's own state read back
 * through a separate client. Node helpers select by path below the Docker root before updating or
 * performing an action, because actions read the window's selection. await polls the tree text
 * until a condition holds, since connecting and loading run asynchronously. The project and window
 * are shared by all tests, so start and stop reset servers, notifications hooks and dialog answers
 * around each one.
 */
package com.intellij.docker.view

import com.github.dockerjava.api.exception.NotFoundException
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.DockerServerStatus
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.docker.deploymentSource.DockerImageDeploymentSourceType
import com.intellij.docker.runtimes.DockerDeferredRuntime
import com.intellij.docker.runtimes.DockerRuntimeContext
import com.intellij.docker.runtimes.DockerServerRuntimesManager
import com.intellij.docker.runtimes.deploy.DockerContainerOrImageDeployer
import com.intellij.docker.runtimes.presentation.DockerServerRuntimePresentation
import com.intellij.docker.ui.utils.dockerErrorNotification
import com.intellij.execution.services.ServiceViewManager
import com.intellij.ide.projectView.PresentationData
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TestDialogManager
import com.intellij.remoteServer.configuration.deployment.DeploymentSource
import com.intellij.remoteServer.configuration.deployment.DeploymentSourceType
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentTaskImpl
import com.intellij.remoteServer.util.ServerRuntimeException
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.awt.event.MouseEvent
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.swing.JButton
import javax.swing.JTable
import javax.swing.JTextField
import javax.swing.SwingUtilities
import kotlin.io.path.writeText
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

/**
 * The Docker jobs of the Services window as a user runs them: the actions as plugin.xml registers
 * them, on the selected node, through the frontend and the backend, against the engine stand-in.
 */
class DockerServicesWindowTest {
  /**
   * Application-wide manager shared across tests; start empties its server list so each test
   * begins with no connections.
   */
  private val manager = DockerServerRuntimesManager.getInstance()
  private lateinit var engine: HttpServer
  private lateinit var url: String
  /**
   * Filled by the message-bus subscription in start with the text of every notification shown
   * during the test. Tests search it for engine error codes.
   */
  private val notifications = mutableListOf<String>()
  /**
   * Saved so stop can restore the real input dialog after tests replace Messages.dialog with
   * canned answers.
   */
  private val defaultDialog = Messages.dialog

  @BeforeEach
  fun start() {
    val state = Files.createTempFile("engine", ".json")
    state.writeText(ENGINE_STATE)
    // The engine is started on port 0, and url is built from the port it actually bound, so
    // parallel runs do not collide.
    engine = dockerengine.start(0, state)
    url = "tcp://127.0.0.1:${engine.address.port}"
    // Touching the lazy view opens the window on first use and waits for the default connection
    // its opening adds. This must come before the removal below, or that default connection would
    // appear after the cleanup and break the "Docker" check.
    view
    runBlocking { manager.servers.toList().forEach { manager.removeServer(it) } }
    project.messageBus.connect().subscribe(Notifications.TOPIC, Notifications { notifications += it.content })
    // The tree is rendered asynchronously, so the test waits until the removals show as the bare
    // root.
    await { tree() == "Docker" }
  }

  @AfterEach
  fun stop() {
    // Dialog answers are global, so they are cleared to keep one test's canned OK or YES from
    // answering another test's dialog.
    TestDialogManager.testDialog = null
    TestDialogManager.testDialogWrapper = null
    Messages.dialog = defaultDialog
    engine.stop(0)
  }

  @Test
  fun `the empty tree suggests a connection, it is added, connected to show its groups and items, disconnected`() {
    // With no connections, the window offers exactly one suggestion button, which opens the
    // add-connection dialog.
    await { tree() == "Docker" && onEdt { view.suggestions.componentCount } == 1 }
    // Fills the dialog's two text fields in order, name then URL, and confirms with OK.
    answerDialog("local", url)
    SwingUtilities.invokeAndWait { (view.suggestions.getComponent(0) as JButton).doClick() }
    await { tree() == "Docker\n  local" }
    assertEquals("Double-click to connect", tooltip("local"))
    perform("Docker.RemoteServers.Connect", "local")
    await { tree().contains("Volumes\n      data") }
    // Compose containers are grouped under their project and then their service, taken from the
    // labels in ENGINE_STATE, while api and old stand alone. The networks group lists bridge, host
    // and none in addition to shop_default.
    assertEquals("""
      Docker
        local
          Containers
            shop
              db
                shop-db-1
              web
                shop-web-1
            api
            old
          Dev Containers
          Images
            alpine:3.20
            d1a2b3c4d5e6
            nginx:1.27
          Networks
            bridge
            host
            none
            shop_default
          Volumes
            data""".trimIndent(), tree())
    assertEquals("Connected", tooltip("local"))
    assertEquals("Running", tooltip("local", "Containers", "api"))
    assertEquals("Stopped", tooltip("local", "Containers", "old"))
    // shop-web-1 is running and shop-db-1 has exited, so the compose project reports a mixed state
    // rather than Running or Stopped.
    assertEquals("Not all containers started", tooltip("local", "Containers", "shop"))
    // Connect is hidden, not merely disabled, once the server is connected.
    assertEquals(false, update("Docker.RemoteServers.Connect", "local").isVisible)
    perform("Docker.RemoteServers.Disconnect", "local")
    await { tree() == "Docker\n  local" && tooltip("local") == "Disconnected" }
  }

  @Test
  fun `connections are listed in natural order`() {
    // Port 1 is never contacted because these servers are never connected. Natural order ignores
    // case and compares digit runs as numbers, so docker2 sorts before docker10.
    listOf("docker10", "docker2", "Colima").forEach { manager.addServer(it, "tcp://127.0.0.1:1") }
    await { tree() == "Docker\n  Colima\n  docker2\n  docker10" }
  }

  @Test
  fun `the default connection is added once, when there is none`() = runBlocking {
    val rpc = com.intellij.docker.splitApi.DockerMainServiceViewContributorRpc.getInstance()
    // Called twice to show that the second call adds nothing, since servers.single() below
    // requires exactly one server.
    rpc.addDefaultServerAfterServiceViewOpeningIfNeeded()
    rpc.addDefaultServerAfterServiceViewOpeningIfNeeded()
    await { tree() == "Docker\n  Docker" }
    // The default connection takes DOCKER_HOST when that variable is set, and the local Unix
    // socket otherwise.
    assertEquals(System.getenv("DOCKER_HOST") ?: "unix:///var/run/docker.sock", manager.servers.single().engineUrl)
  }

  @Test
  fun `double-click connects, and an engine that does not answer or a malformed URL gives the error status`() {
    manager.addServer("local", url)
    manager.addServer("nowhere", "tcp://127.0.0.1:1")
    manager.addServer("bad", "htp:/bad url")
    await { tree() == "Docker\n  bad\n  local\n  nowhere" }
    // A click count of 2 makes this a double-click, which the descriptor treats like Connect.
    SwingUtilities.invokeAndWait { node("local").descriptor.handleDoubleClick(MouseEvent(view.tree, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 2, false)) }
    await { tooltip("local") == "Connected" }
    perform("Docker.RemoteServers.Connect", "nowhere")
    // Waits until the status moves past the two transient tooltips, whatever the outcome, so the
    // exact error text can be asserted next.
    await { tooltip("nowhere") !in listOf("Double-click to connect", "Connecting...") }
    assertEquals("Connect to http://127.0.0.1:1 failed: Connection refused", tooltip("nowhere"))
    // A failed connection must show no child rows under the server.
    assertFalse(tree().contains("nowhere\n    "))
    perform("Docker.RemoteServers.Connect", "bad")
    // The URI parser stops at the space: counting from zero, "htp:/bad" fills positions 0 to 7, so
    // the space is at index 8.
    await { tooltip("bad") == "Illegal character in path at index 8: htp:/bad url" }
  }

  @Test
  fun `a disconnect while the engine is being read ends in Disconnected`() {
    connected()
    val reading = CountDownLatch(1)
    // This handler replaces the engine's answer for volumes. It signals that a poll has entered
    // the request, then holds it for 500 ms and closes without a response, so a disconnect lands
    // mid-read.
    engine.createContext("/volumes") { reading.countDown(); Thread.sleep(500); it.close() }
    assertTrue(reading.await(10, TimeUnit.SECONDS))
    val server = manager.servers.single()
    val poll = server.poll!!
    // Joining the poll job ensures its last status write has happened before the status is
    // checked. A late failure from the aborted read must not overwrite Disconnected.
    runBlocking { manager.disconnect(server); poll.join() }
    assertEquals(DockerServerStatus.Disconnected, server.status.value)
  }

  @Test
  fun `an engine failing while connected gives the error status, a reconnect shows the items again`() {
    connected()
    // A 500 status with length -1 sends no body. While connected, the next poll fails, the tooltip
    // shows the status, and the server's children disappear.
    engine.createContext("/volumes") { it.sendResponseHeaders(500, -1); it.close() }
    await { tooltip("local").startsWith("Status 500") && tree() == "Docker\n  local" }
    // Removing the failing handler lets the volumes request succeed again on reconnect.
    engine.removeContext("/volumes")
    perform("Docker.RemoteServers.Connect", "local")
    await { tree().contains("Containers\n      shop") && tree().contains("Volumes\n      data") }
  }

  @Test
  fun `edit renames the connection and reconnects to the new URL, cancel changes nothing`() {
    manager.addServer("old name", "tcp://127.0.0.1:1")
    await { tree() == "Docker\n  old name" }
    var asked = 0
    // Returning false cancels the edit dialog. The counter proves the dialog was shown even though
    // nothing changes.
    TestDialogManager.testDialogWrapper = { asked++; false }
    perform("Docker.RemoteServers.EditConfiguration", "old name")
    await { asked == 1 }
    assertEquals("Docker\n  old name", tree())
    answerDialog("local", url)
    perform("Docker.RemoteServers.EditConfiguration", "old name")
    // Children appearing under the new name show that the edit both renamed the server and
    // reconnected it to the new URL.
    await { tree().startsWith("Docker\n  local\n    Containers") }
    assertEquals(url, manager.servers.single().engineUrl)
  }

  @Test
  fun `delete removes a stopped container, a volume and a connection, whose runtime then reports itself disposed, a running container is refused by the engine as an error`() {
    connected()
    // YES confirms each delete question in this test.
    TestDialogManager.testDialog = { Messages.YES }
    delete("local", "Containers", "old")
    delete("local", "Volumes", "data")
    await { !tree().contains("old") && !tree().contains("data") }
    // Only the stopped container old was removed, and the compose containers remain.
    assertEquals(listOf("api", "shop-db-1", "shop-web-1"), engineContainers())
    delete("local", "Containers", "api")
    // A running container is refused by the engine with a 409 conflict, which reaches the user
    // only as a notification.
    await { notifications.any { it.contains("409") } }
    assertTrue("api" in engineContainers())
    // The presentation id is kept so that, after the server is deleted, a presentation rebuilt
    // with the same id can report itself disposed.
    val id = (node("local").item as DockerServerRuntimePresentation).uniqueId
    delete("local")
    await { tree() == "Docker" }
    val removed = DockerServerRuntimePresentation(id, "local", project)
    await { removed.isDisposed() }
  }

  @Test
  fun `delete is refused for groups, compose applications and predefined networks`() {
    connected()
    for (path in listOf(arrayOf("local", "Images"), arrayOf("local", "Containers", "shop"), arrayOf("local", "Networks", "bridge"))) {
      select(*path)
      // The path is passed as the assertion message, so a failure names the node that wrongly
      // allowed deletion.
      assertFalse(onEdt { view.dataContext().let { it.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER)!!.canDeleteElement(it) } }, path.joinToString("/"))
    }
    select("local", "Networks", "shop_default")
    // A user-created network, unlike the predefined ones, may be deleted.
    assertTrue(onEdt { view.dataContext().let { it.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER)!!.canDeleteElement(it) } })
  }

  @Test
  fun `prune asks first, a group prunes its own kind, the server prunes all`() {
    connected()
    var asked = 0
    TestDialogManager.testDialog = { asked++; Messages.NO }
    perform("Docker.RemoteServers.Prune", "local")
    // A blank status line means the prune task has ended, so the unchanged container list below
    // proves that NO pruned nothing.
    await { asked == 1 && view.status().isBlank() }
    assertEquals(listOf("api", "old", "shop-db-1", "shop-web-1"), engineContainers())
    TestDialogManager.testDialog = { Messages.YES }
    perform("Docker.RemoteServers.Prune", "local", "Containers")
    // Pruning the Containers group removes only stopped containers: old and shop-db-1 have exited,
    // leaving api and shop-web-1.
    await { engineContainers() == listOf("api", "shop-web-1") }
    // The container prune must leave other kinds alone, so the volume is still there.
    assertTrue(tree().contains("Volumes\n      data"))
    // Pruning at the server removes unused volumes, images and networks as well. That leaves the
    // tagged images and only the three predefined networks.
    perform("Docker.RemoteServers.Prune", "local")
    await { !tree().contains("Volumes\n      data") }
    assertEquals(listOf("alpine:3.20", "nginx:1.27"), client().listImagesCmd().exec().flatMap { it.repoTags.orEmpty().toList() }.sorted())
    assertEquals(listOf("bridge", "host", "none"), client().listNetworksCmd().exec().map { it.name }.sorted())
  }

  @Test
  fun `create a network and a volume by name, an empty name creates nothing`() {
    connected()
    // Messages.dialog stands in for the name input. Every creation in this block gets the name
    // "backend".
    Messages.dialog = { _, _, _, _, _ -> "backend" }
    perform("Docker.RemoteServers.CreateNetwork", "local", "Networks")
    perform("Docker.RemoteServers.CreateVolume", "local", "Volumes")
    await { tree().contains("Networks\n      backend") && tree().contains("Volumes\n      backend") }
    var asked = 0
    // A blank name is treated like an empty one: the dialog is answered, but no volume is created.
    Messages.dialog = { _, _, _, _, _ -> asked++; " " }
    perform("Docker.RemoteServers.CreateVolume", "local", "Volumes")
    await { asked == 1 && view.status().isBlank() }
    assertEquals(listOf("backend", "data"), client().listVolumesCmd().exec().volumes.map { it.name }.sorted())
    // CreateNetwork is hidden on the Volumes group, so each create action shows only on its own
    // kind of group.
    assertEquals(false, update("Docker.RemoteServers.CreateNetwork", "local", "Volumes").isVisible)
  }

  @Test
  @OptIn(DelicateCoroutinesApi::class)
  fun `a refused create leaves the engine's error in the status line after its progress ends, an error without a message shows its class`() {
    connected()
    // shop_default already exists in ENGINE_STATE, so the engine refuses this create.
    Messages.dialog = { _, _, _, _, _ -> "shop_default" }
    select("local", "Networks")
    // The jobs the action starts: joined, its progress has ended.
    val jobs = DockerMainCoroutineScopeHolder.getInstance().scope.coroutineContext.job
    // Diffing the scope's children before and after perform isolates exactly the jobs this action
    // launched, so joining them waits for its progress to end.
    val started = onEdt { val before = jobs.children.toSet(); view.perform("Docker.RemoteServers.CreateNetwork"); jobs.children.toSet() - before }
    runBlocking { started.joinAll() }
    assertTrue(view.status().contains("network with name shop_default already exists"))
    // An exception without a message must still give readable notification text, and the class
    // name is used.
    onEdt { dockerErrorNotification(IllegalStateException(), project) }
    assertTrue("java.lang.IllegalStateException" in notifications)
  }

  @Test
  fun `start all services of a compose application, offered while one is stopped`() {
    connected()
    // Start All Services is offered because shop-db-1 is stopped.
    assertTrue(update("Docker.Compose.StartAllServices", "local", "Containers", "shop").isVisible)
    perform("Docker.Compose.StartAllServices", "local", "Containers", "shop")
    await { tooltip("local", "Containers", "shop") == "Running" }
    // Both containers carrying the shop compose label now run on the engine, not just in the tree.
    assertEquals(listOf("running", "running"), client().listContainersCmd().withLabelFilter(mapOf("com.docker.compose.project" to "shop")).exec().map { it.state })
    // Once every service runs, the action hides itself.
    assertFalse(update("Docker.Compose.StartAllServices", "local", "Containers", "shop").isVisible)
  }

  @Test
  fun `pull image on a connected server selects its Images group, whose field pulls a pullable image, a refused one shows the error`() {
    connected()
    assertTrue(update("Docker.RemoteServers.PullImage", "local").isEnabled)
    perform("Docker.RemoteServers.PullImage", "local")
    // Pull Image does not pull directly. It moves the selection to the Images group, whose detail
    // panel holds the image field.
    await { onEdt { view.tree.selectionPath?.lastPathComponent?.toString() } == "Images" }
    val field = awaitNotNull { onEdt { view.component.findAll<JTextField>().firstOrNull() } }
    val pull = onEdt { view.component.findAll<JButton>().single { it.text == "Pull" } }
    // Field text and click run in one EDT task, so the click always sees the new text.
    SwingUtilities.invokeAndWait { field.text = "redis:7"; pull.doClick() }
    // redis:7 is listed as pullable in ENGINE_STATE, so the pull succeeds and the image joins the
    // tree in sorted order.
    await { tree().contains("Images\n      alpine:3.20\n      d1a2b3c4d5e6\n      nginx:1.27\n      redis:7") }
    SwingUtilities.invokeAndWait { field.text = "nosuch:1"; pull.doClick() }
    // An image not in the pullable list is answered with 404, shown as a notification. The image
    // list below confirms nothing else was added.
    await { notifications.any { it.contains("404") && it.contains("pull access denied for nosuch") } }
    assertEquals(listOf("alpine:3.20", "nginx:1.27", "redis:7"), client().listImagesCmd().exec().flatMap { it.repoTags.orEmpty().toList() }.sorted())
  }

  @Test
  fun `filters hide stopped containers, the dev containers node and untagged images`() {
    connected()
    // Each filter is a toggle on the server node, so the second loop below turns all three off
    // again.
    for (filter in listOf("Docker.FilterStoppedContainers", "Docker.FilterDevcontainers", "Docker.FilterUntaggedImages")) {
      perform(filter, "local")
    }
    await { !tree().contains("old") && !tree().contains("Dev Containers") && !tree().contains("d1a2b3c4d5e6") }
    assertTrue(tree().contains("api"))
    for (filter in listOf("Docker.FilterStoppedContainers", "Docker.FilterDevcontainers", "Docker.FilterUntaggedImages")) {
      perform(filter, "local")
    }
    await { tree().contains("old") && tree().contains("Dev Containers") && tree().contains("d1a2b3c4d5e6") }
  }

  @Test
  fun `selecting a container shows its properties`() {
    connected()
    select("local", "Containers", "api")
    val table = awaitNotNull { onEdt { view.component.findAll<JTable>().firstOrNull() } }
    // The property table has name and value columns. Rows are collected into a map keyed by the
    // first column.
    val rows = onEdt { (0 until table.rowCount).associate { table.getValueAt(it, 0) to table.getValueAt(it, 1) } }
    assertEquals("nginx:1.27", rows["Image"])
    assertEquals("running", rows["State"])
    select("local")
    // The server node has no property table, so selecting it must clear the container's table.
    await { onEdt { view.component.findAll<JTable>().isEmpty() } }
  }

  @Test
  fun `deploying an image runs it as a container, printing the blue and green lines`() {
    connected()
    val printed = printed { runBlocking { deploy(DockerImageDeploymentSourceType(), DockerDeploymentConfiguration(imageTag = "nginx:1.27", containerName = "site")).job.await() } }
    // Standard ANSI codes color the progress line blue and the success line green, each reset
    // after, with terminal line ends.
    assertEquals("\u001b[34mDeploying 'nginx:1.27'...\u001b[0m\r\n\u001b[32m'nginx:1.27' has been deployed successfully.\u001b[0m\r\n", printed)
    // The container is named by containerName, site, and is running.
    assertEquals("running", client().inspectContainerCmd("site").exec().state.status)
    await { tooltip("local", "Containers", "site") == "Running" }
  }

  @Test
  fun `a Dockerfile deploys as an image under its tag and a container of it`() {
    connected()
    // The Dockerfile path in the configuration is relative to the project base directory, so the
    // file is written under app there.
    Files.writeString(Path.of(project.basePath).resolve("app/Dockerfile").also { Files.createDirectories(it.parent) }, "FROM alpine:3.20\nRUN echo hi\n")
    val printed = printed { runBlocking { deploy(DockerFileDeploymentSourceType(), DockerDeploymentConfiguration("app/Dockerfile", "app:1", "app")).job.await() } }
    assertTrue(printed.contains("Step 2/2 : RUN echo hi\r\n"), printed)
    // The container was created from the freshly built image: its image id equals the id of the
    // image tagged app:1.
    assertEquals(client().inspectImageCmd("app:1").exec().id, client().inspectContainerCmd("app").exec().imageId)
    // The six-space indent places app at the container level of the tree.
    await { tree().contains("app:1") && tree().contains("      app\n") }
  }

  @Test
  fun `a missing image fails with the red line, a missing Dockerfile with a ServerRuntimeException, and the node shows it`() {
    connected()
    val printed = printed {
      // job.await rethrows the engine's NotFoundException, after the red failure line has been
      // printed.
      assertThrows<NotFoundException> { runBlocking { deploy(DockerImageDeploymentSourceType(), DockerDeploymentConfiguration(imageTag = "nosuch:1")).job.await() } }
    }
    assertTrue(printed.contains("\u001b[31mFailed to deploy 'nosuch:1': Status 404: {\"message\":\"No such image: nosuch:1\"}"), printed)
    val missing = assertThrows<ServerRuntimeException> { runBlocking { deploy(DockerFileDeploymentSourceType(), DockerDeploymentConfiguration("none/Dockerfile")).job.await() } }
    // A missing Dockerfile fails before reaching the engine, with a ServerRuntimeException naming
    // the path.
    assertEquals("Dockerfile cannot be found at none/Dockerfile", missing.message)
    // The deployment node is named Dockerfile, as deploy names every Dockerfile deployment, and
    // its tooltip carries the failure.
    await { tooltip("local", "Dockerfile") == "Failed to deploy 'Dockerfile': Dockerfile cannot be found at none/Dockerfile" }
    assertEquals(listOf("api", "old", "shop-db-1", "shop-web-1"), engineContainers())
  }

  @Test
  fun `Stop Deployment cancels a running deployment, the node shows it stopped`() {
    connected()
    Files.writeString(Path.of(project.basePath).resolve("Dockerfile"), "FROM alpine:3.20\nRUN sleep 5\n")
    lateinit var promise: DockerDeferredRuntime<*>
    // The output stream is handed in so the wait can watch the build progress while the deployment
    // is still running.
    val printed = printed { output ->
      promise = deploy(DockerFileDeploymentSourceType(), DockerDeploymentConfiguration("Dockerfile", "slow:1", "slow"))
      // Stopping only once the slow RUN step has started means the cancel interrupts a build in
      // progress. Stop Deployment is offered only while the deployment runs.
      await { output.toString().contains("RUN sleep 5") && update("Docker.RemoteServers.StopDeploy", "local", "Dockerfile").isVisible }
      perform("Docker.RemoteServers.StopDeploy", "local", "Dockerfile")
      await { promise.job.isCompleted }
    }
    assertTrue(printed.endsWith("\u001b[31mFailed to deploy 'Dockerfile': Deployment interrupted by the user.\u001b[0m"), printed)
    await { tooltip("local", "Dockerfile") == "Deployment interrupted by the user." && !update("Docker.RemoteServers.StopDeploy", "local", "Dockerfile").isVisible }
    // The cancelled build leaves neither a container nor an image tagged slow:1.
    assertFalse("slow" in engineContainers())
    assertFalse(client().listImagesCmd().exec().any { "slow:1" in it.repoTags.orEmpty() })
  }

  private fun deploy(sourceType: DeploymentSourceType, configuration: DockerDeploymentConfiguration): DockerDeferredRuntime<*> {
    val server = manager.servers.single { it.name == "local" }
    // The source is built from its type alone, with no file. What gets deployed comes from the
    // configuration.
    val source = object : DeploymentSource {
      override val type = sourceType
      override val file: File? = null
    }
    val task = DeploymentTaskImpl(source, configuration, project)
    // The deployment name becomes the node name: "Dockerfile" whenever a Dockerfile path is set,
    // otherwise the image tag, such as nginx:1.27. A configuration with neither throws here.
    return manager.deploy(server, DockerContainerOrImageDeployer(DockerRuntimeContext(server), task), configuration.sourceFilePath?.let { "Dockerfile" } ?: configuration.imageTag!!)
  }

  /** What [block] prints to the standard output, where a deployment's terminal is. */
  private fun printed(block: (ByteArrayOutputStream) -> Unit): String {
    val out = System.out
    val bytes = ByteArrayOutputStream()
    // Autoflush makes each line reach the buffer as soon as it is printed, which the Stop
    // Deployment test relies on while it polls.
    System.setOut(PrintStream(bytes, true))
    try {
      block(bytes)
    }
    finally {
      // Restoring in finally keeps a failing block from leaving later output captured into this
      // buffer.
      System.setOut(out)
    }
    return bytes.toString()
  }

  private fun connected() {
    manager.addServer("local", url)
    await { tree() == "Docker\n  local" }
    perform("Docker.RemoteServers.Connect", "local")
    // Volumes is the last group, so its item appearing means the whole server has loaded.
    await { tree().contains("Volumes\n      data") }
  }

  /**
   * A separate client reads the engine directly, so assertions check the engine's real state
   * rather than what the tree shows.
   */
  private fun client() = DockerAgent(url).client

  /**
   * Stopped containers are included. The leading slash the engine puts on each name is removed,
   * and the result is sorted for stable comparison.
   */
  private fun engineContainers() = client().listContainersCmd().withShowAll(true).exec().map { it.names.first().removePrefix("/") }.sorted()

  private fun tree(): String = view.lines(DockerMainServiceViewContributor::class.java)

  private fun node(vararg path: String): ServiceViewManager.Node = onEdt {
    // Rebuilding first makes the node list reflect the latest model, not a stale tree.
    view.rebuild()
    // The first two path elements are the tree root and the Docker node, so node("local",
    // "Containers", "api") matches the path root, Docker, local, Containers, api.
    view.nodes().first { node -> node.path.drop(2).map { it.toString() } == path.toList() }
  }

  private fun tooltip(vararg path: String): String = (node(*path).presentation as PresentationData).tooltip

  /**
   * Selection is set on the EDT, and the actions and delete provider then read it through the
   * window's data context.
   */
  private fun select(vararg path: String) {
    val node = node(*path)
    SwingUtilities.invokeAndWait { view.tree.selectionPath = javax.swing.tree.TreePath(node.path) }
  }

  private fun delete(vararg path: String) {
    select(*path)
    SwingUtilities.invokeAndWait { view.dataContext().let { it.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER)!!.deleteElement(it) } }
  }

  private fun update(actionId: String, vararg path: String): Presentation {
    select(*path)
    return view.update(actionId)
  }

  private fun perform(actionId: String, vararg path: String) {
    select(*path)
    view.perform(actionId)
  }

  /**
   * Every wait in this class prints the current tree when it times out.
   */
  private fun await(condition: () -> Boolean) = await(::tree, condition)

  private fun <T : Any> awaitNotNull(value: () -> T?): T {
    var result: T? = null
    // The last non-null value is kept, so the caller gets the same object the condition accepted.
    await { value().also { result = it } != null }
    return result!!
  }

  companion object {
    init {
      // Set in the companion initializer, so the property is in place before the lazy project or
      // window is created.
      System.setProperty("docker.split.service.view.enabled", "true")
    }

    private val project by lazy { ProjectManager.getInstance().openProject("docker-test", Files.createTempDirectory("project").toString()) }
    /** The window, open once the default connection that its opening adds is there. */
    private val view by lazy {
      ServiceViewManager.getInstance(project).also { onEdt { it.showServices() } }.also {
        // Waits up to 200 × 50 ms, about 10 s, for the default connection. It gives up silently,
        // and start then removes whatever is there.
        repeat(200) { if (DockerServerRuntimesManager.getInstance().servers.isEmpty()) Thread.sleep(50) }
      }
    }

    /**
     * The engine's initial state. api runs and old has exited. The two shop containers carry
     * compose project and service labels, and only one of them runs. One image has no tags and
     * shows under its short id. redis:7 is the only pullable image.
     */
    private val ENGINE_STATE = """
      {
        "containers": [
          {"name": "api", "image": "nginx:1.27", "state": "running"},
          {"name": "old", "image": "alpine:3.20", "state": "exited"},
          {"name": "shop-web-1", "image": "nginx:1.27", "state": "running", "labels": {"com.docker.compose.project": "shop", "com.docker.compose.service": "web"}},
          {"name": "shop-db-1", "image": "alpine:3.20", "state": "exited", "labels": {"com.docker.compose.project": "shop", "com.docker.compose.service": "db"}}
        ],
        "images": [
          {"repoTags": ["nginx:1.27"]},
          {"repoTags": ["alpine:3.20"]},
          {"id": "sha256:d1a2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e8f9a0b1c2d3e4f5a6b7c8d9e0f1a2", "repoTags": []}
        ],
        "networks": [{"name": "shop_default"}],
        "volumes": [{"name": "data"}],
        "pullable": ["redis:7"]
      }
    """.trimIndent()
  }
}
