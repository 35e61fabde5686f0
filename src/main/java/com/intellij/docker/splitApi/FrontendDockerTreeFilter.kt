/*
 * Frontend mirror of the tree filter: a state flow is kept in step with the backend by a
 * collection started at construction, and each setter changes it locally before sending the value
 * over RPC in the service's coroutine scope.
 */
package com.intellij.docker.splitApi

import com.intellij.docker.view.DockerTreeFilterInterface
import com.intellij.openapi.components.Service
import fleet.rpc.client.durable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.jetbrains.annotations.ApiStatus

/**
 * The tree filter as the backend keeps it: reads answer the last state the backend reported, and
 * each setter takes effect here at once and is sent to the backend.
 */
@Service
@ApiStatus.Internal
class FrontendDockerTreeFilter(private val coroutineScope: CoroutineScope) : DockerTreeFilterInterface {
  /**
   * All three flags start false until the backend's first report replaces them.
   */
  private val state = MutableStateFlow(DockerTreeFilterState(false, false, false))

  init {
    coroutineScope.launch {
      durable {
        // Each state the backend emits replaces the local one whole, including local values it has
        // not yet received.
        DockerTreeFilterRpc.getInstance().getTreeFilterState().collect { state.value = it }
      }
    }
  }

  override fun areStoppedContainersHidden(): Boolean = state.value.stoppedContainersHidden

  override fun setStoppedContainersHidden(value: Boolean) {
    // Updating before the send lets the getter answer the new value at once; the backend's own
    // update of its filter then flows back through the collection above.
    state.update { it.copy(stoppedContainersHidden = value) }
    coroutineScope.launch { DockerTreeFilterRpc.getInstance().setStoppedContainersHidden(value) }
  }

  override fun areDevcontainersNodeHidden(): Boolean = state.value.devcontainersNodeHidden

  override fun setDevcontainersNodeHidden(value: Boolean) {
    state.update { it.copy(devcontainersNodeHidden = value) }
    coroutineScope.launch { DockerTreeFilterRpc.getInstance().setDevcontainersNodeHidden(value) }
  }

  override fun areUntaggedImagesHidden(): Boolean = state.value.untaggedImagesHidden

  override fun setUntaggedImagesHidden(value: Boolean) {
    state.update { it.copy(untaggedImagesHidden = value) }
    coroutineScope.launch { DockerTreeFilterRpc.getInstance().setUntaggedImagesHidden(value) }
  }
}
