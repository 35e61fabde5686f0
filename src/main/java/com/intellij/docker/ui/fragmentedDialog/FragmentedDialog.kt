/*
 * Builds a modal settings dialog from options declared in a builder block, and returns the
 * caller's settings object after OK or null after cancel. The builder and its options work on
 * settingsCopy when one is given, otherwise on settings itself. Each user activity reported by the
 * builder runs performApply() on every option, and toggles also repack the window. Only OK runs
 * performApply(settings) on the real settings. The inner DialogWrapper lays out the options, adds
 * an optional "Modify options" dropdown and copy-command button, and polls option validity to
 * enable OK.
 */
package com.intellij.docker.ui.fragmentedDialog

import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogCommandlineBuilder
import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.idea.ActionsBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.popup.IconButton
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.intellij.ui.InplaceButton
import com.intellij.ui.components.DropDownLink
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.util.concurrency.EdtScheduledExecutorService
import java.awt.BorderLayout
import java.awt.datatransfer.StringSelection
import java.awt.event.KeyEvent
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import javax.swing.AbstractButton
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.SwingConstants
import net.miginfocom.layout.AC
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout
import org.jetbrains.annotations.Nls

/**
 * Generic dialog over a settings type S; setup runs once against the builder during construction
 * to declare the options.
 */
open class FragmentedDialog<S>(
    private val project: Project?,
    private val title: String,
    private val settings: S,
    private val settingsCopy: S? = null,
    private val settingsToCommand: ((S) -> String)? = null,
    private val popupTitle: String? = null,
    private val cancelButtonText: String? = null,
    private val okButtonText: String? = null,
    private val helpId: String? = null,
    setup: FragmentedDialogBuilder<S>.() -> Unit = {},
) {

  private val myOptions: MutableList<FragmentedDialogOption<*, S>>
  // Using settingsCopy here lets edits made before OK land on the copy, so cancelling leaves
  // settings untouched apart from what the options themselves do.
  private val myBuilder: FragmentedDialogBuilder<S> = FragmentedDialogBuilder<S>(settingsCopy ?: settings)
  private val myDelegate: MyDialogWrapper

  val mainPanel: JComponent

  init {
    setup(myBuilder)
    myOptions = myBuilder.build()
    myDelegate = MyDialogWrapper()
    mainPanel = myDelegate.mainPanel

    // Registered after the wrapper exists, so the initial performApply calls in its init happen
    // before any activity callback. Only toggles trigger a rerender, since they show or hide
    // components.
    myBuilder.setUserActivityListener { isToggle ->
      myOptions.forEach { it.performApply() }

      if (isToggle) {
        myDelegate.rerender()
      }
    }
  }

  // Returns the same instance passed as settings, which doOKAction has just had every option
  // applied to.
  fun showAndGet(): S? {
    return if (myDelegate.showAndGet()) {
      settings
    }
    else {
      null
    }
  }

  private inner class MyDialogWrapper : DialogWrapper(project) {

    val mainPanel: JPanel
    private val myTimer: Future<*>

    init {
      // hideMode(3) makes hidden components take no space, so options switched off collapse
      // instead of leaving gaps.
      mainPanel = JPanel(MigLayout(LC().insets("0").gridGap("0", "0").hideMode(3).noVisualPadding(), AC().grow()))

      setTitle(this@FragmentedDialog.title)

      okButtonText?.let { setOKButtonText(it) }
      cancelButtonText?.let { setCancelButtonText(it) }

      // Visibility and state are set before createUI adds the components, so the first layout
      // already reflects them.
      for (option in myOptions) {
        option.refreshVisibility()
        option.performApply()
      }

      createUI()

      // DialogWrapper.init() builds the center and south panels through the overrides below, so it
      // must follow createUI and the field setup above.
      init()

      // Starts at once and repeats every 400 ms on the EDT; dispose cancels it without
      // interrupting a running check.
      myTimer = EdtScheduledExecutorService.getInstance().scheduleWithFixedDelay(::updateOkAction, 0, 400, TimeUnit.MILLISECONDS)
    }

    override fun getPreferredFocusedComponent(): JComponent? {
      return myOptions.firstOrNull()?.focusableComponent
    }

    override fun getHelpId(): String? {
      return this@FragmentedDialog.helpId
    }

    override fun createCenterPanel(): JPanel {
      return mainPanel
    }

    override fun dispose() {
      for (option in myOptions) {
        Disposer.dispose(option)
      }
      myTimer.cancel(false)
      super.dispose()
    }

    /**
     * The finally block closes the dialog even if an option throws while applying, and the
     * exception still propagates afterwards.
     */
    override fun doOKAction() {
      try {
        for (option in myOptions) {
          option.performApply(settings)
        }
      }
      finally {
        super.doOKAction()
      }
    }

    override fun createSouthPanel(): JComponent {
      val southPanel = super.createSouthPanel()

      if (helpId != null) {
        // With a help id, the code takes the south panel's first child as a JPanel and puts the
        // controls on its east side; without one they go on the west of the whole south panel.
        val panel = southPanel.components[0] as JPanel
        addControlPanel(panel, BorderLayout.EAST)
      }
      else {
        addControlPanel(southPanel, BorderLayout.WEST)
      }

      return southPanel
    }

    /**
     * Packs the window and the dialog so the size follows options that were just shown or hidden.
     */
    fun rerender() {
      getWindow().pack()
      getWindow().revalidate()
      pack()
      repaint()
    }

    private fun createUI() {
      // Non-tag options each start a new row and stretch horizontally. Tag options flow side by
      // side in a second panel placed below.
      val panel = JPanel(MigLayout(LC().insets("0").noGrid()))
      val tagPanel = JPanel(MigLayout(LC().insets("0").noGrid().hideMode(3).noVisualPadding()))

      for (option in myOptions) {
        // Tying each option to the dialog's disposable means it is disposed when the dialog
        // closes.
        Disposer.register(getDisposable(), option)
        if (option.isTag()) {
          tagPanel.add(option.component, CC().minHeight("30").gapAfter("0"))
        }
        else {
          panel.add(option.component, CC().newline().growX().pushX())
        }

        option.installWatcher()
      }

      mainPanel.add(panel, CC().growX().gapBefore("2"))
      mainPanel.add(tagPanel, CC().newline().gapTop("5"))
    }

    private fun addControlPanel(container: JComponent, constraints: Any) {
      val panel = JPanel(MigLayout(LC().insets("0").noGrid().hideMode(3).noVisualPadding()))

      val gapTop = 10

      // isRemovable also looks inside option groups, so a group holding one removable option is
      // enough to show the dropdown.
      if (myOptions.any { it.isRemovable() }) {
        panel.add(createOptionsDropdown(), CC().gapTop("$gapTop").gapBefore("3"))
      }

      // The copy button sits one pixel lower than the dropdown: 11 against 10.
      val cc = CC().gapTop("${gapTop + 1}").gapBefore("3")
      addCopyCommandButtonIfNeeded(panel, cc)

      container.add(panel, constraints)
    }

    private fun addCopyCommandButtonIfNeeded(panel: JPanel, cc: CC) {
      if (settingsToCommand != null) {
        val message = ActionsBundle.message("action.\$Copy.description")
        val button = IconButton(message, AllIcons.General.InlineCopyHover, AllIcons.General.InlineCopy)
        panel.add(InplaceButton(button, {
          // Built from the copy when present, so the copied command reflects edits not yet
          // confirmed with OK.
          CopyPasteManager.getInstance().setContents(StringSelection(settingsToCommand.invoke(settingsCopy ?: settings)))
        }), cc)
      }
    }

    private fun updateOkAction() {
      // OK is enabled only when every option is valid; with no options all() is true and OK stays
      // enabled.
      setOKActionEnabled(myOptions.all { it.isValid() })
    }

    private fun createOptionsDropdown(): AbstractButton =
      (DropDownLink("Modify options") { link ->
        val dataContext = DataManager.getInstance().getDataContext(link)
        // Speed search is on, and the selected item's description is shown as the popup's footer
        // text.
        JBPopupFactory.getInstance().createActionGroupPopup(
          popupTitle, createActionGroup(), dataContext, JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, true, null, -1
        ).also { popup ->
          popup.setHandleAutoSelectionBeforeShow(true)
          popup.addListSelectionListener { e ->
            val item = ((e.source as? JList<*>)?.selectedValue as? PopupFactoryImpl.ActionItem)
            // Falls back to an empty footer when the selection is not an action item.
            val description = item?.getDescription() ?: ""
            popup.setAdText(description, SwingConstants.LEFT)
          }
        }
      }).withMnemonic(KeyEvent.VK_M)

    private fun createActionGroup(): DefaultActionGroup {
      val actionGroup = DefaultActionGroup()

      for (option in myOptions) {
        // Removable options become toggles at the top level. A group with popupInfo becomes a
        // submenu of its removable children. A group without popupInfo has its removable children
        // added straight to the top level.
        if (option is FragmentedDialogRemovableOption<*, *>) {
          actionGroup.add(ToggleOptionAction(option))
        }
        else if (option is FragmentedDialogOptionsGroup<*>) {
          val info = option.popupInfo

          if (info != null) {
            val group = DefaultActionGroup(info.name, true)

            info.hint?.let {
              group.templatePresentation.description = it
            }

            info.popupDescription?.let {
              group.templatePresentation.putClientProperty(ActionUtil.SECONDARY_TEXT, it)
            }

            option.options.filterIsInstance<FragmentedDialogRemovableOption<*, *>>().forEach {
              group.add(ToggleOptionAction(it))
            }

            actionGroup.add(group)
          }
          else {
            option.options.filterIsInstance<FragmentedDialogRemovableOption<*, *>>().forEach {
              actionGroup.add(ToggleOptionAction(it))
            }
          }
        }
      }

      return actionGroup
    }

    /**
     * Menu toggle for one removable option; its checked state is read from the option each time
     * rather than stored.
     */
    private inner class ToggleOptionAction(private val fragment: FragmentedDialogRemovableOption<*, *>) : ToggleAction(
      fragment.getName()), DumbAware {

      init {
        templatePresentation.description = fragment.getPopupHint()
        fragment.popupDescription?.let {
          templatePresentation.putClientProperty(ActionUtil.SECONDARY_TEXT, it)
        }
      }

      override fun isSelected(e: AnActionEvent): Boolean {
        return fragment.isSelected()
      }

      override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
      }

      override fun setSelected(e: AnActionEvent, state: Boolean) {
        fragment.toggle(state)
        // Rechecks validity right away instead of waiting up to 400 ms for the timer.
        updateOkAction()
      }

      override fun update(e: AnActionEvent) {
        super.update(e)
        // Greys the entry out while the option reports it cannot be selected.
        e.getPresentation().setEnabled(fragment.isCanBeSelected())
      }
    }
  }

  // isToggle tells the listener whether the activity showed or hid an option, which decides
  // whether the window is repacked.
  fun interface UserActivityListener {
    fun notifyAboutActivity(isToggle: Boolean)
  }

  // Passes every argument through unchanged.
  class Default<S>(
    project: Project?,
    @Nls title: String,
    settings: S,
    settingsCopy: S? = null,
    settingsToCommand: ((S) -> String)? = null,
    @Nls popupTitle: String? = null,
    @Nls cancelButtonText: String? = null,
    @Nls okButtonText: String? = null,
    helpId: String? = null,
    setup: FragmentedDialogBuilder<S>.() -> Unit = {},
  ) : FragmentedDialog<S>(project, title, settings, settingsCopy, settingsToCommand, popupTitle, cancelButtonText, okButtonText, helpId, setup)

  // Takes okButtonText before cancelButtonText, the reverse of Default's order, so positional
  // callers must follow this order.
  class Commandline<S>(
    project: Project?,
    @Nls title: String,
    @Nls command: String,
    settings: S,
    settingsCopy: S? = null,
    settingsToCommand: ((S) -> String)? = null,
    @Nls popupTitle: String? = null,
    @Nls okButtonText: String? = null,
    @Nls cancelButtonText: String? = null,
    helpId: String? = null,
    setup: FragmentedDialogCommandlineBuilder<S>.() -> Unit = {},
  ) : FragmentedDialog<S>(project, title, settings, settingsCopy, settingsToCommand, popupTitle, cancelButtonText, okButtonText, helpId, {
    // The caller's setup runs inside commandLine on the builder, together with the command text.
    commandLine(command, setup)
  })
}

/**
 * Recursive: a group counts as removable when any nested option, at any depth, is removable.
 */
internal fun FragmentedDialogOption<*, *>.isRemovable(): Boolean = when (this) {
  is FragmentedDialogRemovableOption<*, *> -> true
  is FragmentedDialogOptionsGroup<*> -> options.any { it.isRemovable() }
  else -> false
}

/**
 * Returns the same button so the mnemonic can be set inline in an expression.
 */
internal fun AbstractButton.withMnemonic(keyCode: Int): AbstractButton = this.apply { mnemonic = keyCode }
