// Stand-in for the IDE platform: the Settings dialog, for a settings page that plugin.xml registers
// (`<projectConfigurable instance="..."/>`): the page's component in a dialog, reset when shown, applied on OK when
// modified, its UI disposed when the dialog closes.
package com.intellij.openapi.options

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import javax.swing.JComponent

class ShowSettingsUtil {
  fun <T : Configurable> showSettingsDialog(project: Project, configurableClass: Class<T>) {
    val page = PluginXml.extensions("com.intellij.projectConfigurable").first { it["instance"] == configurableClass.name }
    val configurable = PluginXml.instantiate<Configurable>(page["instance"]!!, project)
    val dialog = object : DialogWrapper(project) {
      init {
        title = configurable.displayName
        init()
      }

      override fun createCenterPanel(): JComponent = configurable.createComponent()
    }
    try {
      configurable.reset()
      if (dialog.showAndGet() && configurable.isModified) configurable.apply()
    }
    finally {
      configurable.disposeUIResources()
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(): ShowSettingsUtil = service()
  }
}
