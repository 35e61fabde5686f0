/*
 * Base class for the frontend presentations of Docker runtimes shown in the service view,
 * identified by `uniqueId`. Call `initialize` once after construction: it registers the runtime
 * with the frontend registry and starts a status subscription in a per-runtime coroutine scope,
 * which fills `backendRuntimeStatus`, the source for `status` and the node presentation.
 * `setChildren` reconciles the backend's child DTO list with the existing child presentations,
 * reusing them by id, creating and initializing new ones and disposing dropped ones. `dispose`
 * cancels the scope and removes this runtime's tab manager entries stored in the project's user
 * data.
 */
package com.intellij.docker.runtimes.presentation

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.DockerStatus
import com.intellij.docker.UnknownDockerStatus
import com.intellij.docker.runtimes.FrontendDockerRuntimeRegistry
import com.intellij.docker.runtimes.presentation.api.DockerRuntimePresentationInterface
import com.intellij.docker.splitApi.ComposeApplicationRuntimeDto
import com.intellij.docker.splitApi.ComposeServiceNonPhysicalRuntimeDto
import com.intellij.docker.splitApi.ComposeServiceRuntimeDto
import com.intellij.docker.splitApi.ContainersGroupDto
import com.intellij.docker.splitApi.DevcontainersGroupDto
import com.intellij.docker.splitApi.DockerApplicationRuntimeDto
import com.intellij.docker.splitApi.DockerDeferredRuntimeDto
import com.intellij.docker.splitApi.DockerImageRuntimeDto
import com.intellij.docker.splitApi.DockerNetworkRuntimeDto
import com.intellij.docker.splitApi.DockerRuntimeDto
import com.intellij.docker.splitApi.DockerRuntimeRpc
import com.intellij.docker.splitApi.DockerVolumeRuntimeDto
import com.intellij.docker.splitApi.ImagesGroupDto
import com.intellij.docker.splitApi.NetworksGroupDto
import com.intellij.docker.splitApi.VolumesGroupDto
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.view.DockerMainServiceViewContributor
import com.intellij.docker.view.DockerRuntimeServiceViewContributor
import com.intellij.docker.view.details.DockerTabManagerInterface
import com.intellij.execution.services.ServiceViewItemState
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.util.UserDataHolderEx
import com.intellij.platform.project.projectId

import fleet.rpc.client.durable

import java.util.IdentityHashMap
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * User data is delegated to a `UserDataHolderBase`, which is where the companion's
 * deferred-runtime key is stored.
 */
abstract class DockerRuntimePresentation : DockerRuntimePresentationInterface, UserDataHolderEx by UserDataHolderBase() {
  companion object {

    /**
     * The map compares keys by identity, so `dispose` must look up the exact instance a tab
     * manager was registered under.
     */
    private val TAB_MANAGER_KEY = Key.create<IdentityHashMap<DockerRuntimePresentationInterface, DockerTabManagerInterface>>("docker tab managers")
    private val DEFERRED_RUNTIME_PRESENTATION_KEY = Key.create<DockerDeferredRuntimePresentation>("docker.deferred.runtime.presentation")

    internal fun <T : DockerRuntimePresentationInterface> T.setDeferredRuntime(promise: DockerDeferredRuntimePresentation) {
      putUserData(DEFERRED_RUNTIME_PRESENTATION_KEY, promise)
    }

    internal fun <T : DockerRuntimePresentationInterface> T.getDeferredRuntime(): DockerDeferredRuntimePresentation? {
      // A deferred presentation counts as its own deferred runtime; any other presentation returns
      // the one attached by `setDeferredRuntime`, or null.
      if (this is DockerDeferredRuntimePresentation) return this
      return getUserData(DEFERRED_RUNTIME_PRESENTATION_KEY)
    }
  }

  /**
   * Holds `UnknownDockerStatus` until the status subscription delivers a value.
   */
  internal val backendRuntimeStatus: AtomicReference<DockerStatus> = AtomicReference(UnknownDockerStatus)

  /**
   * Equality and hash depend only on `uniqueId`, so two instances with the same id compare equal.
   */
  override fun hashCode(): Int {
    return uniqueId.hashCode()
  }

  override fun equals(other: Any?): Boolean {
    return other is DockerRuntimePresentation && other.uniqueId == uniqueId
  }

  /**
   * `setChildren` replaces the whole list in one step, so readers of `children` always see a
   * complete snapshot.
   */
  private val childrenRef = AtomicReference(emptyList<DockerRuntimePresentationInterface>())
  /**
   * Cancelled in `dispose`, which also stops the status subscription launched in `initialize`.
   */
  internal val backendRequestsScope: CoroutineScope = DockerMainCoroutineScopeHolder.getInstance().createNamedChildScope("Docker runtime id:$uniqueId - service view requests")

  internal fun initialize() {
    FrontendDockerRuntimeRegistry.getInstance(project).registerRuntime(this)
    backendRequestsScope.launch {
      // The subscription runs inside the RPC client's `durable` block, within this runtime's own
      // scope.
      durable {
        RuntimeStatusSubscription(this@DockerRuntimePresentation)()
      }
    }
  }

  override fun dispose() {
    this.backendRequestsScope.cancel()

    // If the project holds no tab manager map, there is nothing to remove.
    val map = project.getUserData(TAB_MANAGER_KEY) ?: return
    val deferredPresentation = this.getDeferredRuntime()
    // While a live deferred presentation stands for this runtime, the tab manager is looked up
    // under that presentation instead of this one.
    val myself = if (deferredPresentation != null && !deferredPresentation.isDisposed) deferredPresentation else this
    val removed = map.remove(myself) ?: return
    // the same tab manager may be registered under several presentations
    map.entries.removeIf { it.value === removed }
  }

  override fun isDisposed(): Boolean = false

  /**
   * Created on first access and reused afterwards.
   */
  override val serviceViewContributor: DockerRuntimeServiceViewContributor by lazy { serviceViewContributorOf(this) }

  override fun getHeaderComponent(scaffold: Scaffold): Scaffold.SimpleSegment {
    return Scaffold.SimpleSegment.EMPTY
  }

  override fun getNodePresentation(state: ServiceViewItemState): PresentationData {
    val data = PresentationData()
    // Icon, tooltip and location string all come from the current status; a null description
    // leaves the location unset.
    data.setIcon(status.icon)
    data.presentableText = presentableName
    data.tooltip = status.text.get()
    data.setLocationString(status.description?.get())
    return data
  }

  override val status: DockerStatus
    get() = backendRuntimeStatus.get()

  val children: List<DockerRuntimePresentationInterface>
    get() = childrenRef.get()

  internal fun setChildren(dtoList: List<DockerRuntimeDto>) {
    // Like the check at 122, this runs only when JVM assertions are enabled.
    assert(dtoList.isUniqueBy { it.id }) { "Non-unique children ids: $dtoList" }
    val oldChildrenList = childrenRef.get()
    // Entries are removed as they are reused, so whatever is left over are the children the
    // backend no longer reports.
    val oldChildren = oldChildrenList.associateByTo(LinkedHashMap()) { it.uniqueId }
    assert(oldChildren.size == oldChildrenList.size) { "Non-unique existing children ids: $oldChildrenList" }
    val newChildren = dtoList.map { childDto ->
      oldChildren.remove(UUID.fromString(childDto.id)) ?: childDto.toPresentation().apply {
        initialize()
        Disposer.register(this@DockerRuntimePresentation, this)
      }
    }
    // The new list is published before the dropped children are disposed. Example: old [A, B] and
    // DTOs [B, C] give [B reused, C new], and A is then disposed; the order always follows
    // `dtoList`.
    childrenRef.set(newChildren)
    oldChildren.values.forEach {
      Disposer.dispose(it)
    }
    DockerMainServiceViewContributor.refresh(serviceViewContributor) {
      "runtime with id=$uniqueId got children list from backend: $dtoList"
    }
  }

  private fun <T> Iterable<T>.isUniqueBy(keyExtractor: (T) -> Any?): Boolean {
    val identities = LinkedHashSet<Any?>()
    // `add` returns false on the first repeated key, which makes `all` stop and return false; an
    // empty input yields true.
    return all { identities.add(keyExtractor(it)) }
  }

  private fun DockerRuntimeDto.toPresentation(): DockerRuntimePresentation {
    val uuid = UUID.fromString(id)
    // Group DTOs carry no name, and networks also pass `isPredefined`; the `when` has no else
    // branch.
    return when (val dto = this) {
      is ComposeApplicationRuntimeDto -> ComposeApplicationRuntimePresentation(uuid, dto.name, project)
      is ComposeServiceRuntimeDto -> ComposeServiceRuntimePresentation(uuid, dto.name, project)
      is ComposeServiceNonPhysicalRuntimeDto -> ComposeServiceNonPhysicalRuntimePresentation(uuid, dto.name, project)
      is DockerVolumeRuntimeDto -> DockerVolumeRuntimeImplPresentation(uuid, dto.name, project)
      is DockerApplicationRuntimeDto -> DockerApplicationRuntimePresentation(uuid, dto.name, project)
      is DockerNetworkRuntimeDto -> DockerNetworkRuntimeImplPresentation(uuid, dto.name, project, dto.isPredefined)
      is DockerImageRuntimeDto -> DockerImageRuntimeImplPresentation(uuid, dto.name, project)
      is DockerDeferredRuntimeDto -> DockerDeferredRuntimePresentation(uuid, dto.name, project)
      is DevcontainersGroupDto -> DevcontainersGroupRuntimePresentation(uuid, project)
      is ContainersGroupDto -> ContainersGroupRuntimePresentation(uuid, project)
      is ImagesGroupDto -> ImagesGroupRuntimePresentation(uuid, project)
      is NetworksGroupDto -> NetworksGroupRuntimePresentation(uuid, project)
      is VolumesGroupDto -> VolumesGroupRuntimePresentation(uuid, project)
    }
  }

  override suspend fun prune() {
    // Asks the backend over RPC to prune this runtime, sending its id as a string together with
    // the project id.
    DockerRuntimeRpc.getInstance().prune(uniqueId.toString(), project.projectId())
  }
}
