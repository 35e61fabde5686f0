// Stand-in for the IDE platform: the actions and groups that plugin.xml registers under <actions>,
// made once by id. A group holds its nested actions, <reference ref="..."/> entries and separators;
// <add-to-group group-id="..."/> adds an action to another registered group.
package com.intellij.openapi.actionSystem

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.application.ApplicationManager
import org.w3c.dom.Element

class ActionManagerImpl private constructor() : ActionManager() {
  private val actions = LinkedHashMap<String, AnAction>()

  init {
    val additions = ArrayList<Pair<String, AnAction>>()
    fun register(element: Element): AnAction? {
      val action = when (element.tagName) {
        "separator" -> Separator
        "reference" -> actions[element.getAttribute("ref")]
        "action", "group" -> {
          val className = element.getAttribute("class").ifEmpty { DefaultActionGroup::class.java.name }
          (PluginXml.instantiate<AnAction>(className, ApplicationManager.getApplication())).also { action ->
            element.getAttribute("text").ifEmpty { null }?.let { action.templatePresentation.text = it }
            element.getAttribute("description").ifEmpty { null }?.let { action.templatePresentation.description = it }
            if (action is ActionGroup && element.hasAttribute("popup")) action.isPopup = element.getAttribute("popup").toBoolean()
            element.getAttribute("id").ifEmpty { null }?.let { actions[it] = action }
            for (child in PluginXml.children(element)) {
              if (child.tagName == "add-to-group") additions += child.getAttribute("group-id") to action
              else register(child)?.let { (action as DefaultActionGroup).add(it) }
            }
          }
        }
        else -> null
      }
      return action
    }
    PluginXml.children(PluginXml.root, "actions").flatMap { PluginXml.children(it) }.forEach { register(it) }
    // A platform group (ServiceView.AddService) is made when the plug-in first adds to it.
    for ((groupId, action) in additions) (actions.getOrPut(groupId) { DefaultActionGroup() } as? DefaultActionGroup)?.add(action)
  }

  override fun getAction(id: String): AnAction? = actions[id]

  override fun getId(action: AnAction): String? = actions.entries.firstOrNull { it.value === action }?.key

  companion object {
    val instance: ActionManager by lazy { ActionManagerImpl() }
  }
}
