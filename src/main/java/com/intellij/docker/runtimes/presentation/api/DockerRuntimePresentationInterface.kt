/*
 * Describes how a Docker runtime appears in the IDE: its unique id, project, display name, service
 * view contributor, header segment, status and optional navigation target. Implementations must
 * also support disposal and hold user data. Status, navigation, tab management and pruning have
 * defaults, so an implementation only needs to override them when it supports them.
 */
package com.intellij.docker.runtimes.presentation.api

import com.intellij.docker.DockerStatus
import com.intellij.docker.UnknownDockerStatus
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.view.DockerRuntimeServiceViewContributor
import com.intellij.docker.view.details.DockerTabManagerInterface
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.UserDataHolderEx
import com.intellij.pom.Navigatable
import java.util.UUID
import javax.swing.JComponent
import javax.swing.JPanel
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
interface DockerRuntimePresentationInterface : Presentable, CheckedDisposable, UserDataHolderEx {
  val uniqueId: UUID
  val project: Project
  val presentableName: String

  val serviceViewContributor: DockerRuntimeServiceViewContributor

  /**
   * Runtimes that report no status fall back to UnknownDockerStatus.
   */
  val status: DockerStatus get() = UnknownDockerStatus

  fun getHeaderComponent(scaffold: Scaffold): Scaffold.SimpleSegment

  /**
   * Returns [Navigatable] that points to the [DockerRuntimePresentationInterface]'s source, or null by default.
   */
  fun computeNavigatable(): Navigatable? = null

  /**
   * The default getter builds a new manager on every access. Its refresh and select calls do
   * nothing, and its component is an empty panel.
   */
  val tabManager: DockerTabManagerInterface
    get() = object : DockerTabManagerInterface {
      override fun refreshTabs() {}
      override fun selectTab(tabName: String) {}
      override fun getComponent(): JComponent = JPanel()
    }

  /**
   * Does nothing by default, so callers can invoke it on any runtime.
   */
  suspend fun prune() {
  }

}
