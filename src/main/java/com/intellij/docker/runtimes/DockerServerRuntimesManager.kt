package com.intellij.docker.runtimes

import com.github.dockerjava.api.model.Container
import com.intellij.docker.DockerComposeStatus
import com.intellij.docker.DockerContainerStatus
import com.intellij.docker.DockerServerStatus
import com.intellij.docker.DockerStatus
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.runtimes.DockerGroupRuntime.Kind
import com.intellij.docker.splitApi.DockerNodeUpdateKind
import com.intellij.docker.splitApi.DockerServerRuntimeEventDto
import com.intellij.docker.splitApi.DockerTreeFilterState
import com.intellij.docker.splitApi.DockerUiUpdateRequestDto
import com.intellij.docker.splitApi.convertDockerStatusToDto
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import com.intellij.docker.runtimes.deploy.DockerDeployer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus

/**
 * The backend's Docker connections and what they show: server events, UI update requests and the
 * tree filter the frontend follows. A connected server is read from its engine at once and then
 * every [POLL_MILLIS], so the tree follows the engine.
 */
@Service
@ApiStatus.Internal
class DockerServerRuntimesManager(internal val coroutineScope: CoroutineScope) {
  val servers: MutableList<DockerServerRuntime> = CopyOnWriteArrayList()
  private val serverEvents = MutableSharedFlow<DockerServerRuntimeEventDto>(extraBufferCapacity = 64)
  val uiRequests: MutableSharedFlow<DockerUiUpdateRequestDto> = MutableSharedFlow(extraBufferCapacity = 256)
  val filter: MutableStateFlow<DockerTreeFilterState> = MutableStateFlow(DockerTreeFilterState(false, false, false))
  private val refreshLock = Mutex()

  /** The known servers first, then every change. */
  fun serverRuntimeFlow(): Flow<DockerServerRuntimeEventDto> =
    serverEvents.onSubscription { servers.forEach { emit(DockerServerRuntimeEventDto.RuntimeAdded(it.toServerDto())) } }

  fun findRuntime(id: String): DockerRuntime? =
    servers.firstOrNull { it.id.toString() == id } ?: servers.firstNotNullOfOrNull { server -> synchronized(server.known) { server.known.values.firstOrNull { it.id.toString() == id } } }
    ?: servers.firstNotNullOfOrNull { server -> server.deployments.firstOrNull { it.id.toString() == id } }

  fun findServer(id: String): DockerServerRuntime? = servers.firstOrNull { it.id.toString() == id }

  fun statusFlow(id: String): Flow<DockerStatus>? = findRuntime(id)?.status

  fun addServer(name: String, engineUrl: String): DockerServerRuntime =
    DockerServerRuntime(name, engineUrl).also {
      servers += it
      serverEvents.tryEmit(DockerServerRuntimeEventDto.RuntimeAdded(it.toServerDto()))
    }

  fun changeServer(server: DockerServerRuntime, name: String, engineUrl: String) {
    server.name = name
    server.engineUrl = engineUrl
    serverEvents.tryEmit(DockerServerRuntimeEventDto.RuntimeChanged(server.toServerDto()))
  }

  suspend fun removeServer(server: DockerServerRuntime) {
    disconnect(server)
    servers -= server
    server.isDisposed.value = true
    serverEvents.emit(DockerServerRuntimeEventDto.RuntimeRemoved(server.toServerDto()))
  }

  /** Connects through a new agent: a ping, then the groups; a failure leaves the engine's message as the error status. */
  suspend fun connect(server: DockerServerRuntime) {
    disconnect(server)
    server.status.value = DockerServerStatus.Connecting
    var agent: DockerAgent? = null
    try {
      agent = DockerAgent(server.engineUrl)
      withContext(Dispatchers.IO) { agent.client.pingCmd().exec() }
      server.agent = agent
      refresh(server)
      server.status.value = DockerServerStatus.Connected
      uiRequests.emit(DockerUiUpdateRequestDto.UpdatePresentationById(server.id.toString(), convertDockerStatusToDto(DockerServerStatus.Connected),
                                                                      "connected to ${server.engineUrl}", DockerNodeUpdateKind.EXPAND))
      server.poll = coroutineScope.launch {
        do delay(POLL_MILLIS) while (tryRefresh(server))
      }
    }
    catch (e: Exception) {
      server.agent = null
      agent?.close()
      if (e is CancellationException) throw e
      server.status.value = DockerServerStatus.Error(generateSequence<Throwable>(e) { it.cause }.last())
    }
  }

  /** The poll ends before the status is set; the agent is closed first, so a read the engine holds up ends too. */
  suspend fun disconnect(server: DockerServerRuntime) {
    val poll = server.poll
    poll?.cancel()
    server.poll = null
    val agent = server.agent ?: return
    server.agent = null
    agent.close()
    poll?.join()
    setChildren(server, emptyList())
    synchronized(server.known) { server.known.clear() }
    server.status.value = DockerServerStatus.Disconnected
  }

  /**
   * [refresh] where the engine's failure leaves the error status and drops the agent and the children, as a
   * disconnect does, unless the server was disconnected meanwhile; false then, or when it is not connected.
   */
  suspend fun tryRefresh(server: DockerServerRuntime): Boolean {
    val agent = server.agent ?: return false
    try {
      refresh(server)
      return true
    }
    catch (e: Exception) {
      if (e is CancellationException) throw e
      if (server.agent === agent) {
        server.agent = null
        server.status.value = DockerServerStatus.Error(generateSequence<Throwable>(e) { it.cause }.last())
        setChildren(server, emptyList())
        synchronized(server.known) { server.known.clear() }
      }
      return false
    }
  }

  /** Reads the server's engine and sends the children that changed, as the tree filter allows. */
  suspend fun refresh(server: DockerServerRuntime): Unit = refreshLock.withLock {
    val client = server.agent?.client ?: return
    val filter = filter.value
    val containers = withContext(Dispatchers.IO) { client.listContainersCmd().withShowAll(true).exec() }
      .filter { !filter.stoppedContainersHidden || it.state == "running" }
      .sortedBy { it.names?.firstOrNull() }
    val images = withContext(Dispatchers.IO) { client.listImagesCmd().exec() }
      .filter { !filter.untaggedImagesHidden || it.repoTags.orEmpty().any { tag -> tag != "<none>:<none>" } }
    val networks = withContext(Dispatchers.IO) { client.listNetworksCmd().exec() }.sortedBy { it.name }
    val volumes = withContext(Dispatchers.IO) { client.listVolumesCmd().exec().volumes.orEmpty() }.sortedBy { it.name }

    val seen = HashSet<String>()
    val tree = HashMap<DockerRuntime, List<DockerRuntime>>()
    fun <T : DockerRuntime> node(key: String, create: () -> T): T {
      seen += key
      @Suppress("UNCHECKED_CAST")
      return synchronized(server.known) { server.known.getOrPut(key, create) } as T
    }
    fun container(c: Container) = node("container:" + c.id) { DockerApplicationRuntime(c) }.also {
      it.container = c
      it.setStatus(containerStatus(c))
    }

    val (devcontainers, others) = containers.partition { it.labels.orEmpty().containsKey(DEVCONTAINER_LABEL) }
    val (composed, plain) = others.partition { it.labels.orEmpty().containsKey(COMPOSE_PROJECT_LABEL) }
    val applications = composed.groupBy { it.labels[COMPOSE_PROJECT_LABEL]!! }.toSortedMap().map { (project, projectContainers) ->
      node("compose:$project") { ComposeApplicationRuntime(project) }.also { application ->
        application.setStatus(DockerComposeStatus.Project(composeStatus(projectContainers)))
        val services = projectContainers.groupBy { it.labels[COMPOSE_SERVICE_LABEL].orEmpty() }.toSortedMap().map { (name, serviceContainers) ->
          node("compose:$project/$name") { ComposeServiceRuntime(name) }.also { service ->
            service.setStatus(DockerComposeStatus.Service(composeStatus(serviceContainers), serviceContainers.size > 1))
            tree[service] = serviceContainers.map(::container)
          }
        }
        tree[application] = services
      }
    }
    val groups = listOfNotNull(
      node("group:containers") { DockerGroupRuntime(Kind.CONTAINERS) }.also { tree[it] = applications + plain.map(::container) },
      if (filter.devcontainersNodeHidden) null
      else node("group:devcontainers") { DockerGroupRuntime(Kind.DEVCONTAINERS) }.also { tree[it] = devcontainers.map(::container) },
      node("group:images") { DockerGroupRuntime(Kind.IMAGES) }.also { group ->
        tree[group] = images.map { image -> node("image:" + image.id) { DockerImageRuntimeImpl(image) }.also { it.image = image } }.sortedBy { it.name }
      },
      node("group:networks") { DockerGroupRuntime(Kind.NETWORKS) }.also { group ->
        tree[group] = networks.map { network -> node("network:" + network.id) { DockerNetworkRuntime(network) }.also { it.network = network } }
      },
      node("group:volumes") { DockerGroupRuntime(Kind.VOLUMES) }.also { group ->
        tree[group] = volumes.map { volume -> node("volume:" + volume.name) { DockerVolumeRuntime(volume) }.also { it.volume = volume } }
      },
    )
    tree[server] = groups + server.deployments
    setTree(server, tree)
    synchronized(server.known) { server.known.keys.retainAll(seen) }
    Unit
  }

  /** Statuses have no equality: a new one is set only when it shows something else. */
  private fun DockerRuntime.setStatus(new: DockerStatus) {
    val old = status.value
    if (old::class != new::class || old.text.get() != new.text.get() || old.icon != new.icon) status.value = new
  }

  /** Sends the new children of [runtime] when they are not the ones the frontend has. */
  private suspend fun setChildren(runtime: DockerRuntime, children: List<DockerRuntime>) {
    if (runtime.children.map { it.id } == children.map { it.id }) return
    runtime.children = children
    uiRequests.emit(DockerUiUpdateRequestDto.UpdateChildren(runtime.id.toString(), children.mapNotNull { it.toDto() }))
  }

  /** Sets the children read from the engine from the top down, so a node exists on the frontend before its children come. */
  private suspend fun setTree(runtime: DockerRuntime, tree: Map<DockerRuntime, List<DockerRuntime>>) {
    val children = tree[runtime] ?: return
    setChildren(runtime, children)
    children.forEach { setTree(it, tree) }
  }

  /**
   * Runs [deployer] on [server]. Its node stands among the server's children while it runs; then the
   * container or image it made takes its place, or the node stays to show the failure or the stop.
   */
  fun <T : DockerRuntime> deploy(server: DockerServerRuntime, deployer: DockerDeployer<T>, displayName: String): DockerDeferredRuntime<T> {
    val promise = DockerDeferredRuntime<T>(displayName)
    promise.start(coroutineScope.async {
      server.deployments += promise
      refresh(server)
      try {
        deployer.deploy(promise, displayName).also { runtime ->
          server.deployments -= promise
          val key = when (runtime) {
            is DockerApplicationRuntime -> "container:" + runtime.container.id
            is DockerImageRuntimeImpl -> "image:" + runtime.image.id
            else -> null
          }
          key?.let { synchronized(server.known) { server.known[it] = runtime } }
        }
      }
      finally {
        withContext(NonCancellable) { refresh(server) }
      }
    })
    return promise
  }

  /** Re-reads every connected server, so a changed filter shows at once. */
  fun refreshAll() {
    servers.forEach { coroutineScope.launch { tryRefresh(it) } }
  }

  companion object {
    const val POLL_MILLIS: Long = 2000
    const val COMPOSE_PROJECT_LABEL: String = "com.docker.compose.project"
    const val COMPOSE_SERVICE_LABEL: String = "com.docker.compose.service"
    const val DEVCONTAINER_LABEL: String = "devcontainer.local_folder"

    fun getInstance(): DockerServerRuntimesManager = service()

    fun containerStatus(container: Container): DockerStatus = when (container.state) {
      "running" -> when {
        container.status.orEmpty().contains("(healthy)") -> DockerContainerStatus.Up.Healthy()
        container.status.orEmpty().contains("(unhealthy)") -> DockerContainerStatus.Up.Unhealthy()
        container.status.orEmpty().contains("(health: starting)") -> DockerContainerStatus.Up.CheckHealthy()
        else -> DockerContainerStatus.Up.Running()
      }
      "paused" -> DockerContainerStatus.Paused()
      else -> DockerContainerStatus.Stopped()
    }

    /** Up when every container runs, stopped when none does, else an error: not all of them started. */
    fun composeStatus(containers: List<Container>): ComposeServiceStatus = when (containers.count { it.state == "running" }) {
      containers.size -> ComposeServiceStatus.UP
      0 -> ComposeServiceStatus.STOPPED
      else -> ComposeServiceStatus.ERROR
    }
  }
}
