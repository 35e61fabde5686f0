/*
 * Keeps an application-wide frontend copy of Docker registries and their namespace, repository and
 * tag node lists, for the services view to read. At construction two coroutines subscribe to
 * DockerRegistryApi: one applies registry events to registriesCache, the other forwards server
 * counts. Each event handler updates registriesCache and publishes a reset so the view rebuilds,
 * and most handlers also drop the cached child lists of the affected registry. Child lists are
 * fetched lazily: a getter that misses its map returns a single Loading node and launches a load
 * in cs.
 */
package com.intellij.docker.splitApi.registry

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.registry.node.presentation.DockerRegistryNamespaceNodePresentationData
import com.intellij.docker.registry.node.presentation.DockerRegistryNodePresentationBase
import com.intellij.docker.registry.node.presentation.DockerRegistryRepositoryNodePresentationData
import com.intellij.docker.registry.node.presentation.DockerRegistryRootNodePresentation
import com.intellij.docker.registry.node.presentation.Loading
import com.intellij.docker.registry.node.presentation.RootNodePresentationData
import com.intellij.docker.registry.node.presentation.getRegistryPresentation
import com.intellij.docker.splitApi.FrontendDockerRegistryActionUtils
import com.intellij.docker.view.registry.DockerRegistryServiceViewContributor
import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.Project
import com.intellij.platform.project.ProjectId
import com.intellij.platform.project.findProjectOrNull
import fleet.rpc.client.durable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

@Service(Service.Level.APP)
class FrontendDockerRegistryManager : DockerRegistryManagerInterface {


  /**
   * Every coroutine this class starts runs in this named child scope: both stream collectors, the
   * per-level fetches and the backend removal request.
   */
  private val cs: CoroutineScope = DockerMainCoroutineScopeHolder.getInstance().createNamedChildScope("Frontend Docker Registry Manager")

  private val registriesCache = CopyOnWriteArrayList<DockerRegistryRootNodePresentation>()
  /**
   * Keyed by registry id. clearCaches looks up repositoriesCache by each namespace node's nodeId,
   * and tagsCache by each repository node's nodeId.
   */
  internal val namespacesCache = ConcurrentHashMap<String, List<DockerRegistryNodePresentationBase>>()
  internal val repositoriesCache = ConcurrentHashMap<String, List<DockerRegistryNodePresentationBase>>()
  internal val tagsCache = ConcurrentHashMap<String, List<DockerRegistryNodePresentationBase>>()

  /**
   * Linear scan by id; the registry list is held as a list, not a map.
   */
  private fun registryExistsInCache(registryId: String) = registriesCache.any { it.rootNodePresentationData.id == registryId }

  init {
    cs.launch {
      durable {
        // Each event type goes to its own handler; RegistryRefreshed also carries the project used
        // to select the new root node.
        DockerRegistryApi.getInstance().getDockerRegistryFlow().collect { event ->
          when (event) {
            is DockerRegistryEventDto.RegistryAdded -> handleRegistryAdded(event.registry)
            is DockerRegistryEventDto.RegistryRemoved -> handleRegistryRemoved(event.registry)
            is DockerRegistryEventDto.RegistryRefreshed -> handleRegistryRefreshed(event.staleId, event.freshRegistry, event.projectId)
            is DockerRegistryEventDto.TagPushed -> handleTagPushed(event.staleId, event.freshRegistry)
          }
        }
      }
    }
    cs.launch {
      durable {
        // Server counts are passed on unchanged to the action utilities.
        DockerRegistryApi.getInstance().getDockerServerCountFlow().collect { count ->
          FrontendDockerRegistryActionUtils.getInstance().emitDockerServerCount(count)
        }
      }
    }
  }

  private fun handleRegistryAdded(registryDto: DockerRegistryDto) {
    // A repeated RegistryAdded for a known id is ignored, so the view never shows the same root
    // twice.
    if (registryExistsInCache(registryDto.id)) return
    val presentation = registryDto.getRegistryPresentation()
    registriesCache.add(presentation)
    refreshView()
  }

  private fun handleRegistryRemoved(registryDto: DockerRegistryDto) {
    registriesCache.removeIf { it.rootNodePresentationData.id == registryDto.id }
    // The view is reset first; the namespace, repository and tag entries under this id are cleared
    // afterwards.
    refreshViewThenClearCaches(registryDto.id)
  }

  private fun handleTagPushed(staleRegistryId: String, freshRegistryDto: DockerRegistryDto) {
    // Only replaces an existing entry; a push for an id not in the cache adds nothing, though the
    // view is still reset.
    syncRegistry(staleRegistryId, freshRegistryDto)
    refreshViewThenClearCaches(staleRegistryId)
  }

  private fun handleRegistryRefreshed(staleRegistryId: String, freshRegistryDto: DockerRegistryDto, projectId: ProjectId) {
    val newRegistryPresentation = syncRegistry(staleRegistryId, freshRegistryDto)
    refreshViewThenClearCaches(staleRegistryId)
    // Null means the stale id was not cached, so there is no new root to select.
    if (newRegistryPresentation == null) return
    selectNode(newRegistryPresentation.asService(), projectId)
  }

  private fun syncRegistry(staleRegistryId: String, freshRegistryDto: DockerRegistryDto): DockerRegistryRootNodePresentation? {
    // Replaces in place, keeping display order. For example, with cache [A, B, C] and the stale id
    // of B, index is 1 and B becomes the fresh presentation, giving [A, B', C]. The list never
    // grows here.
    val index = registriesCache.indexOfFirst { it.rootNodePresentationData.id == staleRegistryId }
    if (index == -1) {
      thisLogger().debug("Registry with id=$staleRegistryId not found in cache")
      return null
    }
    val newPresentation = freshRegistryDto.getRegistryPresentation()
    registriesCache[index] = newPresentation
    return newPresentation
  }

  /**
   * Local state is updated and the view reset before the backend request is launched, so the node
   * disappears at once; the request's outcome does not change the cache.
   */
  fun removeRegistry(registryId: String) {
    registriesCache.removeIf { it.rootNodePresentationData.id == registryId }
    clearCaches(registryId)
    refreshView()
    cs.launch {
      removeRegistryRequest(registryId)
    }
  }

  private fun refreshViewThenClearCaches(registryId: String) {
    refreshView()
    clearCaches(registryId)
  }

  /**
   * Walks the tree top-down: namespaces of the registry, then the repositories of each namespace,
   * then the tags of each repository. If the registry has no namespace entry, nothing below it is
   * removed.
   */
  private fun clearCaches(registryId: String) {
    val namespacePresentations = namespacesCache.remove(registryId) ?: emptyList()
    for (namespace in namespacePresentations) {
      val repoList = repositoriesCache.remove(namespace.nodeId) ?: emptyList()
      for (repo in repoList) {
        tagsCache.remove(repo.nodeId)
      }
    }
  }

  override fun getDockerRegistryPresentations(): List<DockerRegistryRootNodePresentation> {
    // Returns a snapshot, so callers never see later cache changes.
    return registriesCache.toList()
  }

  fun getNamespacePresentations(project: Project, rootNodePresentationData: RootNodePresentationData): List<DockerRegistryNodePresentationBase> {
    val registryId = rootNodePresentationData.id
    val list = namespacesCache[registryId]
    // A cached list, even an empty one, is returned as is; only a missing key triggers a fetch.
    if (list != null) {
      return list
    }
    fetchNamespacePresentationsAsync(project, rootNodePresentationData)
    // Placeholder shown until the launched load finishes and the view is reset again.
    return listOf(Loading())
  }

  fun getRepositoryPresentations(project: Project, namespacePresentationData: DockerRegistryNamespaceNodePresentationData): List<DockerRegistryNodePresentationBase> {
    val namespaceId = namespacePresentationData.namespaceId
    val list = repositoriesCache[namespaceId]
    if (list != null) {
      return list
    }

    fetchRepositoryPresentationsAsync(project, namespacePresentationData)
    return listOf(Loading())
  }

  fun getTagPresentations(
    project: Project,
    repoPresentationData: DockerRegistryRepositoryNodePresentationData
  ): List<DockerRegistryNodePresentationBase> {
    val repoId = repoPresentationData.repositoryId
    val list = tagsCache[repoId]
    if (list != null) {
      return list
    }

    fetchTagPresentationsAsync(project, repoPresentationData)
    return listOf(Loading())
  }
  private fun fetchNamespacePresentationsAsync(project: Project, rootNodePresentationData: RootNodePresentationData) {
    cs.launch {
      loadNamespacePresentations(rootNodePresentationData, project)
    }
  }

  private fun fetchRepositoryPresentationsAsync(project: Project, namespacePresentationData: DockerRegistryNamespaceNodePresentationData) {
    // The id is read before launching and passed to the loader alongside the node data.
    val namespaceId = namespacePresentationData.namespaceId

    cs.launch {
      loadRepositoryPresentations(namespacePresentationData, project, namespaceId)
    }
  }

  private fun fetchTagPresentationsAsync(project: Project, repoPresentationData: DockerRegistryRepositoryNodePresentationData) {
    // The repository id is captured the same way and passed to the tag loader.
    val repoId = repoPresentationData.repositoryId
    cs.launch {
      loadRepositoryTags(repoPresentationData, project, repoId)
    }
  }

  internal fun refreshView() {
    // A reset event for the registry contributor asks the services view to rebuild its registry
    // nodes and read them again through the getters above.
    ApplicationManager.getApplication().messageBus.syncPublisher(ServiceEventListener.TOPIC)
      .handle(ServiceEventListener.ServiceEvent.createResetEvent(DockerRegistryServiceViewContributor::class.java))
  }

  private fun selectNode(service: DockerRegistryRootNodePresentation, projectId: ProjectId) {
    // The project may be closed by the time the event arrives; then nothing is selected.
    val project = findProjectOrNull(projectId) ?: return
    ServiceViewManager.getInstance(project).select(service, DockerRegistryServiceViewContributor::class.java, true, true)
  }

  companion object {
    /**
     * Returns the single application-level instance that the platform creates.
     */
    fun getInstance(): FrontendDockerRegistryManager = service()
  }

}
