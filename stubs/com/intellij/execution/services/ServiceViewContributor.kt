// Stand-in for the IDE platform: the contributors of the Services window and the descriptors of its
// nodes. Contributors are registered in plugin.xml as `serviceViewContributor`.
package com.intellij.execution.services

import com.intellij.ide.DeleteProvider
import com.intellij.ide.projectView.PresentationData
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.pom.Navigatable
import com.intellij.util.messages.Topic
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JComponent

interface ServiceViewContributor<T> {
  fun getViewDescriptor(project: Project): ServiceViewDescriptor

  fun getServices(project: Project): List<T>

  fun getServiceDescriptor(project: Project, service: T): ServiceViewDescriptor

  fun getEmptyTreeSuggestion(): ServiceViewEmptyTreeSuggestion? = null

  companion object {
    @JvmField
    val CONTRIBUTOR_EP_NAME: ExtensionPointName<ServiceViewContributor<*>> = ExtensionPointName("com.intellij.serviceViewContributor")
  }
}

/** A contributor whose services are listed only when its node is shown. */
interface ServiceViewLazyContributor

/** A service that contributes nodes of its own; actions see it as [asService]. */
interface ServiceViewProvidingContributor<T, S> : ServiceViewContributor<T> {
  fun asService(): S
}

/** A link shown in place of a contributor's empty tree. */
interface ServiceViewEmptyTreeSuggestion {
  val icon: Icon?
  val text: String
  val weight: Int

  fun onActivate(dataContext: DataContext, inputEvent: InputEvent?)
}

class ServiceViewItemState(val isSelected: Boolean, val isExpanded: Boolean, val isLeaf: Boolean, val hasFocus: Boolean)

class ServiceViewOptions

interface ServiceViewDescriptor {
  fun getId(): String? = getPresentation()?.presentableText

  fun getPresentation(): ItemPresentation?

  fun getCustomPresentation(options: ServiceViewOptions, state: ServiceViewItemState): ItemPresentation? = getPresentation()

  fun getContentComponent(): JComponent? = null

  fun getToolbarActions(): ActionGroup? = null

  fun getPopupActions(): ActionGroup? = null

  fun getNavigatable(): Navigatable? = null

  fun handleDoubleClick(event: MouseEvent): Boolean = false

  fun onNodeSelected(selectedServices: List<Any?>?) {}

  fun onNodeUnselected() {}

  fun getUniqueId(): String? = getId()

  companion object {
    @JvmField
    val ACTION_HOLDER_KEY: Key<Boolean> = Key.create("ServiceViewDescriptor.ActionHolder")
  }
}

open class SimpleServiceViewDescriptor(private val name: String, private val icon: Icon?, private val id: String? = null) : ServiceViewDescriptor {
  override fun getId(): String? = id ?: name

  override fun getPresentation(): ItemPresentation = PresentationData(name, null, icon)
}

/** A contributor's descriptor that names the tool window its nodes live in. */
interface ServiceViewToolWindowDescriptor {
  fun getToolWindowId(): String

  fun getToolWindowIcon(): Icon

  fun getStripeTitle(): String
}

fun interface ServiceEventListener {
  fun handle(event: ServiceEvent)

  enum class EventType { RESET, SERVICE_CHANGED, SERVICE_STRUCTURE_CHANGED }

  class ServiceEvent(val type: EventType, val target: Any?, val contributorClass: Class<*>) {
    companion object {
      @JvmStatic
      fun createEvent(type: EventType, target: Any?, contributorClass: Class<*>): ServiceEvent = ServiceEvent(type, target, contributorClass)

      @JvmStatic
      fun createResetEvent(contributorClass: Class<*>): ServiceEvent = ServiceEvent(EventType.RESET, null, contributorClass)
    }
  }

  companion object {
    @JvmField
    val TOPIC: Topic<ServiceEventListener> = Topic(ServiceEventListener::class.java)
  }
}

/** Deletes what no contributor's own provider handles; the stand-in has no such items. */
class ServiceViewDefaultDeleteProvider : DeleteProvider {
  override fun deleteElement(dataContext: DataContext) {}

  override fun canDeleteElement(dataContext: DataContext): Boolean = false

  companion object {
    private val instance = ServiceViewDefaultDeleteProvider()

    @JvmStatic
    fun getInstance(): DeleteProvider = instance
  }
}
