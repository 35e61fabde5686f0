/*
 * Shows a remotely supplied details component inside a Swing wrapper and keeps it in step with
 * bind and unbind requests. bind and unbind only set a state flow. A coroutine on the EDT collects
 * that flow and calls doBind or doUnbind when the requested value differs from its local bound
 * flag. When the scope ends while bound, the finally block still releases the remote presentation.
 */
package com.intellij.docker.runtimes.presentation

import com.intellij.docker.splitApi.DockerServiceViewUiUpdatesRpc
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.ide.rpc.component
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.platform.project.projectId
import com.intellij.ui.ClientProperty
import com.intellij.ui.components.panels.Wrapper
import fleet.rpc.client.durable
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class DockerDetailsPresentation(
  scope: CoroutineScope,
  private val id: UUID,
  private val project: Project,
) : Wrapper() {
  /**
   * A StateFlow conflates values, so a quick true-false-true may arrive as just true; the bound
   * check then does nothing.
   */
  private val requestedBinding = MutableStateFlow(false)

  init {
    ClientProperty.put(this, ServiceViewDescriptor.ACTION_HOLDER_KEY, true)
    scope.launch(Dispatchers.EDT) {
      var bound = false
      try {
        durable {
          requestedBinding.collect { requested ->
            if (requested != bound) {
              bound = requested
              if (requested) {
                doBind()
              } else {
                doUnbind()
              }
            }
          }
        }
      }
      finally {
        if (bound) {
          // release the remote presentation even if the scope is being cancelled
          withContext(NonCancellable) {
            doUnbind()
          }
        }
      }
    }
  }

  fun bind() {
    requestedBinding.value = true
  }

  fun unbind() {
    requestedBinding.value = false
  }

  private suspend fun doBind() {
    val componentId = DockerServiceViewUiUpdatesRpc.getInstance().getDetailsPresentation(id.toString(), project.projectId())
    // A null result from the RPC leaves the wrapper empty.
    setContent(componentId?.component)
  }

  private suspend fun doUnbind() {
    // The local content is cleared before the remote presentation is disposed.
    setContent(null)
    DockerServiceViewUiUpdatesRpc.getInstance().disposeDetailsPresentation(id.toString(), project.projectId())
  }
}
