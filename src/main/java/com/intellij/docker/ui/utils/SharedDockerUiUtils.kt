/*
 * Extension helpers for the Docker UI. They select and expand runtimes in the services view, show
 * Docker notifications, build and decorate Swing components, sync list models with a target set,
 * and bind text fields to properties. Most helpers are stateless and return their receiver for
 * chaining. installActivityListener passes UI activity to a coroutine through a one-slot shared
 * flow. bindText and onTextChanged tie document listeners to a Disposable, which decides how long
 * the binding lasts.
 */
package com.intellij.docker.ui.utils

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.presentation.DockerRuntimePresentation
import com.intellij.docker.runtimes.presentation.api.DockerRuntimePresentationInterface
import com.intellij.docker.view.DockerMainServiceViewContributor
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.execution.services.ServiceViewManager
import com.intellij.ide.util.PsiNavigationSupport
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.observable.util.addDocumentListener
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.options.SettingsEditorListener
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.NaturalComparator
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.JBColor
import com.intellij.ui.PanelWithAnchor
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.SortedListModel
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.UserActivityWatcher
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBPasswordField
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.scale.JBUIScale
import com.intellij.ui.table.TableView
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.StatusText
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel

import fleet.rpc.client.durable

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import java.awt.Insets
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.util.Comparator

import javax.swing.AbstractButton
import javax.swing.DefaultListModel
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JSeparator
import javax.swing.JTextField
import javax.swing.ListModel
import javax.swing.event.DocumentEvent
import javax.swing.text.JTextComponent

import kotlin.reflect.KMutableProperty0

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.annotations.ApiStatus.Internal
import org.jetbrains.annotations.Nls

import kotlin.jvm.JvmName

/**
 * Selects this runtime's service node in the services view under the Docker main contributor,
 * passing true for both trailing flags.
 */
fun DockerRuntimePresentation.select() {
  ServiceViewManager.getInstance(project)
    .select(serviceViewContributor.asService(), DockerMainServiceViewContributor::class.java, true, true)
}

fun SimpleColoredComponent.appendSpace() {
  append(" ")
}

/**
 * Expands this runtime's service node under the same Docker main contributor that select() uses.
 */
fun DockerRuntimePresentation.expand() {
  ServiceViewManager.getInstance(project)
    .expand(serviceViewContributor.asService(), DockerMainServiceViewContributor::class.java)
}

@Internal
@RequiresEdt
fun BorderLayoutPanel.setContent(content: JComponent) {
  // Every child is removed first, so the panel holds only the new content; revalidate and repaint
  // are needed after the structural change.
  removeAll()
  addToCenter(content)
  revalidate()
  repaint()
}


/**
 * Sets a bold [JBFont.h3] font on the label.
 */
fun Cell<JLabel>.withH3Font(): Cell<JLabel> = applyToComponent { font = JBFont.h3().asBold() }

/**
 * Calls [onEvent] in [scope] on user activity in this component while [disposable] is not disposed.
 */
@RequiresEdt
fun Component.installActivityListener(disposable: CheckedDisposable, scope: CoroutineScope, onEvent: suspend () -> Unit) {
  // With one replay slot and DROP_OLDEST, tryEmit always succeeds: a burst of activity collapses
  // to the latest modality state, and a slow onEvent sees only the newest pending event.
  val eventsFlow = MutableSharedFlow<ModalityState>(
    replay = 1,
    onBufferOverflow = BufferOverflow.DROP_OLDEST,
  )
  UserActivityWatcher().apply {
    register(this@installActivityListener)
    addUserActivityListener({
                              // The modality is captured from the component when the event
                              // happens, so onEvent later runs in that same modality context, for
                              // example inside a dialog.
                              val state = ModalityState.stateForComponent(this@installActivityListener)
                              eventsFlow.tryEmit(state)
                            }, disposable)
  }
  scope.launch {
    durable {
      eventsFlow.collect { state ->
        if (!disposable.isDisposed) {
          withContext(state.asContextElement()) {
            onEvent()
          }
        }
      }
    }
  }
}


@Internal
@RequiresEdt
fun dockerErrorNotification(error: Throwable, project: Project? = null) {
  // A throwable without a message is shown by its class name.
  dockerNotification(error.message ?: error.toString(), NotificationType.ERROR, project)
}


@Internal
inline fun <reified T> AnActionEvent.getSelectedItem(): T? =
  ServiceViewActionUtils.getTarget(this, T::class.java)

/**
 * Precondition: the event must target an item of type T; with no such target, null is cast to a
 * non-null T and the cast fails.
 */
@Internal
inline fun <reified T : DockerRuntimePresentationInterface> AnActionEvent.getRuntime(): T =
  getSelectedItem<T?>() as T

/**
 * Collects every target of the runtime interface and silently drops those that are not T; the
 * result is empty if none match.
 */
@Internal
inline fun <reified T : DockerRuntimePresentationInterface> AnActionEvent.getRuntimes(): List<T> =
  ServiceViewActionUtils.getTargets(this, DockerRuntimePresentationInterface::class.java).mapNotNull { it as? T }

@RequiresEdt
fun dockerNotification(
  content: String,
  type: NotificationType = NotificationType.INFORMATION,
  project: Project? = null,
) {
  // The notification comes from the "Docker" group, with the bundle's presentable Docker name as
  // its title and content as its body.
  NotificationGroupManager
    .getInstance()
    .getNotificationGroup("Docker")
    .createNotification(DockerBundle.message("DockerCloudType.presentable.name"), content, type)
    .notify(project)
}

fun JTextComponent.uneditable(): JTextComponent = apply { isEditable = false }

fun TextFieldWithBrowseButton.uneditable(): TextFieldWithBrowseButton = apply { setEditable(false) }


/**
 * Moves the label to the left of the component and returns the same instance for chaining.
 */
fun <C : JComponent, LC : LabeledComponent<C>> LC.labelToWest(): LC {
  labelLocation = BorderLayout.WEST
  return this
}

fun <C : JComponent> C.wrapToLabeledComponent(@Nls label: String): LabeledComponent<C> = LabeledComponent
  .create(this, label)
  .labelToWest()

fun <C : JComponent> C.wrapToLabeledComponentWithSuffix(@Nls prefix: String, @Nls suffix: String): LabeledComponentWithSuffix<C> =
  LabeledComponentWithSuffix<C>(this, prefix, suffix)

/**
 * Anchors the balloon at the popup location the factory picks for the editor's current state.
 */
fun Balloon.show(editor: Editor, position: Balloon.Position = Balloon.Position.below) {
  show(JBPopupFactory.getInstance().guessBestPopupLocation(editor), position)
}

fun <C : JComponent> C.withTreeBackground(): C = withBackground(UIUtil.getTreeBackground())


/**
 * The AnAction ignores its own event and calls the lambda with a synthetic ActionEvent whose
 * source is the action and whose command is null.
 */
fun ((ActionEvent) -> Unit).toAnAction(name: String, icon: Icon? = null): AnAction =
  object : AnAction({name}, icon) {
    override fun actionPerformed(e: AnActionEvent) {
      this@toAnAction(ActionEvent(this, ActionEvent.ACTION_PERFORMED, null))
    }
  }

fun nonOpaquePanel(init: Panel.() -> Unit): DialogPanel = panel(init).apply { isOpaque = false }

/**
 * The elements are copied to a list first, so removing them does not disturb the walk. Each
 * matching copy in the snapshot triggers one removeElement, so duplicates are all removed.
 */
fun <E> DefaultListModel<E>.removeIf(predicate: (E) -> Boolean) {
  elements().toList().forEach {
    if (predicate(it)) {
      removeElement(it)
    }
  }
}

fun Runnable.toAnAction(name: String, icon: Icon? = null): AnAction = object : AnAction({name}, icon) {
  override fun actionPerformed(e: AnActionEvent) {
    this@toAnAction.run()
  }
}

/**
 * Returns the element itself when it is already Navigatable; otherwise builds a navigatable to its
 * file at its text offset.
 */
fun PsiElement.toNavigatable(): Navigatable = this as? Navigatable
                                              ?: PsiNavigationSupport.getInstance()
                                                .createNavigatable(project, containingFile.virtualFile, textOffset)


val <T : JComponent> Cell<T>.width: Int
  get() = component.width

val <T : JComponent> Cell<T>.isVisible: Boolean
  get() = component.isVisible


/**
 * Syncs by difference rather than clearing, so items present in both keep their place. Example:
 * model {a,b}, elements {b,c} removes a and adds c. modelSet is taken once before any change, so
 * the removals do not affect the add check.
 */
fun <T, M : ListModel<T>> M.refreshIfNeeded(
  elements: Set<T>,
  addElement: (T) -> Unit,
  removeElement: (T) -> Unit,
  modelToSet: M.() -> Set<T>,
) {
  val modelSet = modelToSet()
  modelSet.forEach { element ->
    if (element !in elements) removeElement(element)
  }
  elements.forEach { el ->
    if (el !in modelSet) addElement(el)
  }
}

fun <T> SortedListModel<T>.refreshIfNeeded(elements: Set<T>) {
  // SortedListModel.add places each new item in sorted position.
  refreshIfNeeded(elements, this::add, this::remove, { items.toSet() })
}

fun <T> DefaultListModel<T>.refreshIfNeeded(elements: Set<T>) {
  // toArray snapshots the model; the unchecked cast trusts that it holds only T.
  refreshIfNeeded(elements, this::addElement, this::removeElement, { toArray().map { it as T }.toSet() })
}

/**
 * E cannot be inferred and must be given by the caller. The call blocks behind a modal progress
 * until body finishes and returns body's result.
 */
fun <T, E : Exception> runWithProgressSynchronously(
  @Nls message: String,
  cancelable: Boolean = true,
  project: Project? = null,
  body: () -> T,
): T = ProgressManager.getInstance().runProcessWithProgressSynchronously<T, E>({ body() }, message, cancelable, project)


/**
 * Installs a ComponentValidator with the outline provider for browse-button components so
 * validation errors can be drawn on this field; returns the same cell.
 */
fun Cell<TextFieldWithBrowseButton>.withValidator(): Cell<TextFieldWithBrowseButton> {
  ComponentValidator(component)
    .withOutlineProvider(ComponentValidator.CWBB_PROVIDER)
    .installOn(component)
  return this
}

/**
 * Creates the dumb-aware action, registers it on the decorator and returns it so the caller can
 * keep a reference; action is noinline because the object captures it.
 */
inline fun ToolbarDecorator.addExtraAction(
  @NlsContexts.Button text: String? = null,
  @NlsContexts.Tooltip description: String? = null,
  icon: Icon? = null,
  noinline action: (AnActionEvent) -> Unit,
): DumbAwareAction = object : DumbAwareAction(text, description, icon) {
  override fun actionPerformed(e: AnActionEvent) {
    action(e)
  }
}.also { addExtraAction(it) }

fun ToolbarDecorator.addSeparator() {
  // A CustomComponentAction whose toolbar component is a vertical JSeparator; it has no action
  // behaviour, and invoking it throws.
  addExtraAction(object : DumbAwareAction(), CustomComponentAction {
    override fun actionPerformed(e: AnActionEvent) = throw UnsupportedOperationException()
    override fun createCustomComponent(presentation: Presentation, place: String): JSeparator {
      return JSeparator(JSeparator.VERTICAL).apply {
        // Keeps the separator's own preferred width and sets a height of 20 scaled for the
        // screen's UI scale.
        preferredSize = Dimension(preferredSize.width, JBUIScale.scale(20))
      }
    }
  })
}


/**
 * Turns off the add, remove, up and down buttons, so only extra actions stay on the toolbar.
 */
fun ToolbarDecorator.disableDefaultActions(): ToolbarDecorator = apply {
  disableAddAction()
  disableRemoveAction()
  disableDownAction()
  disableUpAction()
}

/**
 * Example: "abcdef" with 3 gives "abc...", and "ab" with 3 gives "ab". The result can be up to
 * three characters longer than endIndex, and 0 on a non-empty string gives "...".
 */
fun String.shortenizeIfNeeded(endIndex: Int): String {
  require(endIndex >= 0) { "endIndex is negative: $endIndex" }
  return "${substring(0, minOf(endIndex, length))}${if (length > endIndex) "..." else ""}"
}

fun <Comp : JComponent, T> Comp.ifVisibleOrNull(func: (Comp) -> T): T? = if (this.isVisible) func(this) else null

/**
 * The labeled components are gathered once, from the editor component's direct children at call
 * time; children added later are never aligned.
 */
fun SettingsEditor<*>.withDynamicAnchorRecompute(): SettingsEditor<*> {
  val labeledComponents = component.components.filter { it is LabeledComponent<*> || it is LabeledComponentWithSuffix<*> }

  addSettingsEditorListener(object : SettingsEditorListener {

    override fun stateChanged(editor: SettingsEditor<*>) {
      // On each state change the visible label with the longest text (by character count, not
      // pixel width) becomes the anchor; if none is visible, nothing changes.
      labeledComponents.filter {
        it.isVisible
      }.mapNotNull {
        when (it) {
          is LabeledComponent<*> -> it.label
          is LabeledComponentWithSuffix<*> -> it.label
          else -> null
        }
      }.maxByOrNull {
        it.text.length
      }?.let { anchor ->
        labeledComponents.forEach { component ->
          if (component is PanelWithAnchor) {
            // Each PanelWithAnchor among the gathered components takes the anchor, so their labels
            // line up with the widest label.
            component.setAnchor(anchor)
            (component.anchor as JBLabel).setAnchor(anchor)
            component.revalidate()
            component.repaint()
          }
        }
      }
    }
  })

  return this
}

fun StatusText.setText(
  @NlsContexts.StatusText text: String,
  attrs: SimpleTextAttributes = SimpleTextAttributes.LINK_ATTRIBUTES,
  listener: ActionListener,
) {
  // Clears any earlier status fragments, then shows a single fragment, by default styled as a
  // link, that calls listener when clicked.
  clear().appendText(text, attrs, listener)
}

/**
 * Identity function; the annotation marks its result as text that needs no localization, and
 * JvmName fixes its JVM method name.
 */
@JvmName("asNlsSafe")
@NlsSafe
fun asNlsSafe(text: String): String = text

/**
 * Same identity marking as asNlsSafe, in receiver form.
 */
@NlsSafe
fun String.nlsSafe(): String = this

fun <T> createTableView(columns: ColumnBuilder<T>.() -> Unit): TableView<T> {
  // The columns built by the ColumnBuilder DSL are spread as varargs into the table model.
  return TableView(ListTableModel(*ColumnBuilder<T>().apply(columns).build()))
}

fun <C : JComponent> C.nonOpaque(): C {
  isOpaque = false
  return this
}

fun <C : JComponent> C.withoutBorder(): C {
  border = JBUI.Borders.empty()
  return this
}


fun <T> CollectionComboBoxModel<T>.selectBy(predicate: (T) -> Boolean) {
  // Selects the first item that matches; if none matches, the selection is set to null.
  selectedItem = toList().find(predicate)
}

fun Cell<TextFieldWithBrowseButton>.withFileDescriptor(@Nls title: String, vararg filePrefixes: String): Cell<TextFieldWithBrowseButton> {
  check(filePrefixes.isNotEmpty())

  // Allows choosing a single file only: no folders, no jars, no multiple selection.
  val descriptor = FileChooserDescriptor(true, false, false, false, false, false).withTitle(title)
  // A file is shown when its name starts with any prefix; for example, the prefix "docker-compose"
  // matches "docker-compose.yml".
  val fileDescriptor = descriptor.withFileFilter {
    filePrefixes.any { prefix -> it.name.startsWith(prefix) }
  }

  component.addBrowseFolderListener(null, fileDescriptor)

  return this
}

/**
 * One-way after the first step: the property is copied into the field once, then each edit writes
 * back until disposable is disposed. Later changes to the property do not reach the field.
 */
fun JTextField.bindText(prop: KMutableProperty0<String>, disposable: Disposable) {
  text = prop.get()

  onTextChanged(disposable) { prop.set(text) }
}

fun JTextField.onTextChanged(disposable: Disposable, block: (String) -> Unit) {
  // DocumentAdapter routes insert, remove and change events into textChanged, and block receives
  // the field's whole current text, not the edit.
  document.addDocumentListener(disposable, object : DocumentAdapter() {
    override fun textChanged(e: DocumentEvent) {
      block(text)
    }
  })
}

fun TextFieldWithBrowseButton.onTextChanged(block: (String) -> Unit) {
  // The browse-button component itself serves as the Disposable, so the listener lasts as long as
  // the component.
  textField.onTextChanged(this, block)
}

fun JBPasswordField.bindText(prop: KMutableProperty0<String>, disposable: Disposable) {
  text = prop.get()

  document.addDocumentListener(disposable, object : DocumentAdapter() {
    override fun textChanged(e: DocumentEvent) {
      // Builds a new String from the password characters on every document change.
      prop.set(String(password))
    }
  })
}


fun <C : AbstractButton> C.withIcon(icon: Icon): C {
  setIcon(icon)
  return this
}

fun <C : JComponent> C.withBorder(insets: Insets): C {
  // The insets set line thicknesses per side in the border color; this is not empty padding.
  border = JBUI.Borders.customLine(JBColor.border(), insets.top, insets.left, insets.bottom, insets.right)
  return this
}

fun <C : JComponent> C.withBackground(color: Color): C {
  background = color
  return this
}



fun <R : DockerRuntimePresentationInterface> Iterable<R>.withNaturalSorting(): List<R> =
  sortedWith(Comparator.comparing(DockerRuntimePresentationInterface::presentableName, NaturalComparator.INSTANCE))

fun getDockerActionRemoteBehaviour(): ActionRemoteBehavior {
  // Defaults to false, so BackendOnly is used when the registry key is unset.
  return if (Registry.`is`("docker.split.service.view.enabled", false)) ActionRemoteBehavior.FrontendOnly else ActionRemoteBehavior.BackendOnly
}
