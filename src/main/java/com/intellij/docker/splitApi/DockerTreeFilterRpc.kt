/*
 * Declares the RPC for the Docker tree filter settings. One method streams the current filter
 * state, three suspend setters each change a single flag, and getInstance resolves the remote
 * implementation.
 */
package com.intellij.docker.splitApi

import com.intellij.platform.rpc.RemoteApiProviderService

import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.remoteApiDescriptor

import kotlinx.coroutines.flow.Flow

@Rpc
interface DockerTreeFilterRpc : RemoteApi<Unit> {

  fun getTreeFilterState(): Flow<DockerTreeFilterState>

  suspend fun setStoppedContainersHidden(value: Boolean)

  suspend fun setDevcontainersNodeHidden(value: Boolean)

  suspend fun setUntaggedImagesHidden(value: Boolean)

  companion object {
    suspend fun getInstance(): DockerTreeFilterRpc =
      RemoteApiProviderService.resolve(remoteApiDescriptor<DockerTreeFilterRpc>())
  }
}
