/*
 * Supplies the presentation data for a service view node, computed from that item's current state.
 */
package com.intellij.docker.runtimes.presentation.api

import com.intellij.execution.services.ServiceViewItemState
import com.intellij.ide.projectView.PresentationData
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
interface Presentable {
  /**
   * Node text presentation.
   */
  fun getNodePresentation(state: ServiceViewItemState): PresentationData
}
