package com.intellij.ssh.config.unified

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ssh.ui.unified.SshUiData
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.io.path.createDirectories
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlinx.serialization.json.Json

/**
 * The stored SSH configurations: application-level ones in the IDE's options folder, project-level ones in the
 * project's `.idea` folder, their secrets in the password safe. While the settings screen is open, the manager
 * also holds the screen's unsaved edits (the current data), so that other screens see them.
 */
@Service(Service.Level.PROJECT)
class SshConfigManager(private val project: Project) {
  /**
   * Hears of every change of the saved or the current configurations.
   */
  fun interface Listener {
    fun sshConfigsChanged()
  }

  /**
   * The configurations as last saved and as currently edited; both are the saved ones when nothing is edited.
   */
  class ConfigsData(val lastSavedData: List<SshUiData>, val currentData: List<SshUiData>)

  private val listeners = CopyOnWriteArrayList<Listener>()
  private var currentData: List<SshUiData>? = null

  private val appFile: Path
    get() = Path.of(PathManager.getOptionsPath(), FILE_NAME)

  private val projectFile: Path
    get() = Path.of(project.basePath, ".idea", FILE_NAME)

  val configs: List<SshConfig>
    get() = read(appFile) + read(projectFile)

  fun getLastSavedAndCurrentData(): ConfigsData {
    val saved = configs.map { SshUiData.create(it, true) }
    return ConfigsData(saved, (currentData ?: saved).map { it.clone() })
  }

  /**
   * Stores [data] as the configurations and tells every listener but [source].
   */
  fun applyData(data: List<SshUiData>, source: Listener?) {
    write(appFile, data.map { it.config }.filter { !it.isProjectLevel })
    write(projectFile, data.map { it.config }.filter { it.isProjectLevel })
    data.forEach { it.saveCredentials() }
    currentData = null
    fireChanged(source)
  }

  /**
   * Keeps [data] as the unsaved edits of the configurations and tells every listener but [source].
   */
  fun setCurrentData(data: List<SshUiData>, source: Listener?) {
    currentData = data
    fireChanged(source)
  }

  fun disposeCurrentData() {
    currentData = null
  }

  fun addListener(listener: Listener, parentDisposable: Disposable) {
    listeners += listener
    Disposer.register(parentDisposable) { listeners -= listener }
  }

  private fun fireChanged(source: Listener?) {
    listeners.filter { it !== source }.forEach { it.sshConfigsChanged() }
  }

  private fun read(file: Path): List<SshConfig> =
    if (file.exists()) Json.decodeFromString<List<SshConfig>>(file.readText()) else emptyList()

  private fun write(file: Path, configs: List<SshConfig>) {
    if (configs.isEmpty() && !file.exists()) return
    file.parent.createDirectories()
    file.writeText(Json.encodeToString(configs))
  }

  companion object {
    private const val FILE_NAME = "sshConfigs.json"

    @JvmStatic
    fun getInstance(project: Project): SshConfigManager = project.service()
  }
}
