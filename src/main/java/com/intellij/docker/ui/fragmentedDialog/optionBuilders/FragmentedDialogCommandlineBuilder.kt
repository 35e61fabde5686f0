/*
 * Builds a panel that reads like a command line: a leading command label followed by text fields,
 * combo boxes, browse fields and flags that flow left to right in one MigLayout row and wrap only
 * where a component is marked as starting a new line. Every add method does two things in call
 * order: it places the component in myPanel and registers a matching option with myDelegate, so
 * panel order and option order follow the DSL calls. Each piece gets a custom rectangular border
 * that leaves its right edge open when a visible component follows on the same line, so neighbours
 * share one edge; that decision walks the panel through next and the per-component new-line client
 * property. build() must be called after all add methods, since it takes myDelegate's options and
 * the first registered field as the focus target.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogBuilder
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogDsl
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogOption
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogOptionsGroup
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogRemovableOption
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogOptionBuilder.Companion.doIf
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogOptionBuilder.Companion.lw
import com.intellij.ide.ui.laf.darcula.DarculaUIUtil
import com.intellij.ide.ui.laf.darcula.ui.DarculaComboBoxUI
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBDimension
import com.intellij.util.ui.JBInsets
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.MacUIUtil
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Insets
import java.awt.Rectangle
import java.awt.RenderingHints
import java.awt.geom.Line2D
import java.awt.geom.Path2D
import java.awt.geom.Rectangle2D
import java.awt.geom.RectangularShape
import java.util.LinkedHashMap
import java.util.function.Predicate
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.border.Border
import kotlin.reflect.KProperty
import kotlin.properties.ReadWriteProperty
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout
import org.jetbrains.annotations.Nls

/**
 * Open DSL builder for one command-line group; the init block already hands out a bound reference
 * to next and adds the command label before any subclass state exists.
 */
@Suppress("LeakingThis")
@FragmentedDialogDsl
open class FragmentedDialogCommandlineBuilder<S : Any>(private val settings: S,
                                                       @Nls command: String,
                                                       private val userActivityListener: FragmentedDialog.UserActivityListener)
  : FragmentedDialogOptionBuilder<JPanel, S>() {
  /**
   * The delegate receives a new object that forwards every listener call to userActivityListener,
   * not the listener instance itself.
   */
  private val myDelegate = FragmentedDialogBuilder(settings).setUserActivityListener(
    object : FragmentedDialog.UserActivityListener by userActivityListener {})

  /**
   * noGrid makes children flow in one row that breaks only at a CC with newline; hideMode(3) drops
   * invisible children and their gaps from the layout entirely, which matches how the borders skip
   * invisible neighbours.
   */
  private val myPanel = JPanel(MigLayout(LC().fillX().insets("0").gridGap("0", "0").hideMode(3)
                                           .noVisualPadding().noGrid()))

  /**
   * Keys are direct or nested components asked about by their borders; computeIfAbsent stores no
   * mapping for a null result, so a component that was last when first asked is looked up again on
   * the next paint.
   */
  private val myNextComponentCache = LinkedHashMap<JComponent, JComponent?>()

  // Keeps the first component ever assigned; until then the panel itself is used
  private var myPreferredFocusComponent: JComponent by object : ReadWriteProperty<Any?, JComponent> {
    private lateinit var myComponent: JComponent

    override fun getValue(thisRef: Any?, property: KProperty<*>): JComponent =
      if (::myComponent.isInitialized) myComponent else myPanel

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: JComponent) {
      // Later assignments are ignored, so every process* helper can assign unconditionally and the
      // earliest field added wins; flag() never assigns, so a flag is never the focus target.
      if (!::myComponent.isInitialized) myComponent = value
    }
  }

  init {
    // The command label is always the panel's first child; its border uses next to decide whether
    // the first option sits right after it on the same line.
    myPanel.addLabel(CmdLabel(command, ::next))
  }

  /**
   * Removable option for a bare text field; emptyText is only applied when build() runs, so it can
   * be set anywhere inside the setup block.
   */
  @FragmentedDialogDsl
  class CmdTextOptionBuilder<T : JBTextField, S : Any>(name: String,
                                                       component: T,
                                                       settings: S,
                                                       userActivityListener: FragmentedDialog.UserActivityListener)
    : FragmentedDialogRemovableOptionBuilder<T, S>(name, component, settings, userActivityListener) {
    var emptyText: String? = null

    override fun build(): FragmentedDialogRemovableOption<T, S> {
      // The placeholder is installed before super.build() so the built option wraps a field that
      // is already configured.
      emptyText?.let { component.setPlaceholder(it) }
      return super.build()
    }
  }

  /**
   * The trailing lambda reads myPreferredFocusComponent each time it is called, returning the
   * first field added or myPanel when the group has only flags.
   */
  override fun build(): FragmentedDialogOptionsGroup<S> {
    return FragmentedDialogOptionsGroup(
      myPanel,
      null,
      settings,
      myDelegate.build()
    ) { myPreferredFocusComponent }
  }

  // The component placed after the given one (or after its wrapping panel) in the command line, cached per component
  private fun next(component: JComponent): JComponent? = myNextComponentCache.computeIfAbsent(component) {
    // A field inside ComponentWithLabel or ComponentWithBrowseButton is not a direct child of
    // myPanel, so its wrapper's position is used; for example the text field of a browse component
    // resolves to the component after the whole browse wrapper.
    val index = myPanel.components.indexOf(
      when (component.parent) {
        is ComponentWithLabel<*> -> component.parent
        is ComponentWithBrowseButton<*> -> component.parent
        else -> component
      })
    // Yields null when the component is not a child of myPanel, when it is the last child, or when
    // the following child is not a JComponent.
    if (index == -1) null else myPanel.components.getOrNull(index + 1) as? JComponent
  }

  fun <T : JBTextField> textWithLabel(component: T,
                                      @Nls name: String,
                                      @Nls label: String? = null,
                                      newline: Boolean = false,
                                      setup: CmdTextWithLabelOptionBuilder<T, S>.() -> Unit = {}) {
    // newline is passed as false here because the line-start marker has to sit on the
    // ComponentWithLabel wrapper, the direct child that next returns and isOnNewLine checks.
    processTextComponent(component, false) {
      processComponentWithLabel(label ?: name, it, newline) { panel ->
        myPanel.addComponentWithLabel(panel, newline)
        // The builder wraps the whole label-plus-field panel, so removing or showing the option
        // affects both together.
        myDelegate.fragment(CmdTextWithLabelOptionBuilder(name, panel, settings, userActivityListener), setup)
      }
    }
  }

  /**
   * Same layout as textWithLabel, but registered through staticFragment with no option name.
   */
  fun <T : JBTextField> staticTextWithLabel(component: T,
                                            @Nls label: String,
                                            newline: Boolean = false,
                                            setup: CmdStaticTextWithLabelOptionBuilder<T, S>.() -> Unit = {}) {
    processTextComponent(component, false) {
      processComponentWithLabel(label, it, newline) { panel ->
        myPanel.addComponentWithLabel(panel, newline)
        myDelegate.staticFragment(CmdStaticTextWithLabelOptionBuilder(panel, settings, userActivityListener), setup)
      }
    }
  }

  fun <T : JBTextField> text(component: T,
                             @Nls name: String,
                             newline: Boolean = false,
                             setup: CmdTextOptionBuilder<T, S>.() -> Unit = {}) {
    // Without a label the field itself is the panel child, so it carries the newline marker
    // directly.
    processTextComponent(component, newline) {
      myPanel.addField(it, newline)
      myDelegate.fragment(CmdTextOptionBuilder(name, component, settings, userActivityListener), setup)
    }
  }

  fun <T : JBTextField> staticText(component: T,
                                   newline: Boolean = false,
                                   setup: CmdStaticTextOptionBuilder<T, S>.() -> Unit = {}) {
    processTextComponent(component, newline) {
      myPanel.addField(it, newline)
      // Registered as a static option with no name, unlike text which registers a named removable
      // one.
      myDelegate.staticFragment(CmdStaticTextOptionBuilder(component, settings, userActivityListener), setup)
    }
  }

  /**
   * Removable option for a text field with a browse button; the placeholder goes on the inner
   * text field, childComponent.
   */
  @FragmentedDialogDsl
  class CmdTextWithBrowseButtonBuilder<T : ComponentWithBrowseButton<ExtendableTextField>, S : Any>(
    name: String,
    component: T,
    settings: S,
    userActivityListener: FragmentedDialog.UserActivityListener)
    : FragmentedDialogRemovableOptionBuilder<T, S>(name, component, settings, userActivityListener) {
    var emptyText: String? = null

    override fun build(): FragmentedDialogRemovableOption<T, S> {
      emptyText?.let { component.childComponent.setPlaceholder(it) }
      return super.build()
    }
  }

  fun <T : ComponentWithBrowseButton<ExtendableTextField>> textWithBrowseButton(component: T,
                                                                                @Nls name: String,
                                                                                newline: Boolean = false,
                                                                                setup: CmdTextWithBrowseButtonBuilder<T, S>.() -> Unit = {}) {
    // Only the inner text field gets the command-line border, while the wrapper gets the newline
    // marker, the focus assignment and the panel slot.
    processTextWithBrowseButtonComponent(component, newline) {
      myPanel.addField(it, newline)
      myDelegate.fragment(CmdTextWithBrowseButtonBuilder(name, component, settings, userActivityListener), setup)
    }
  }

  fun <T : ComponentWithBrowseButton<ExtendableTextField>> staticTextWithBrowseButton(
    component: T,
    newline: Boolean = false,
    setup: CmdStaticTextWithBrowseButtonBuilder<T, S>.() -> Unit = {}) {
    processTextWithBrowseButtonComponent(component, newline) {
      myPanel.addField(it, newline)
      myDelegate.staticFragment(CmdStaticTextWithBrowseButtonBuilder(component, settings, userActivityListener), setup)
    }
  }

  fun <E, C : ComboBox<E>> comboBoxWithLabel(comboBox: C,
                                             @Nls name: String,
                                             @Nls label: String? = null,
                                             newline: Boolean = false,
                                             setup: FragmentedDialogRemovableOptionBuilder<ComponentWithLabel<C>, S>.() -> Unit = {}) {
    // As with labelled text, the combo box itself is never marked as a line start; the wrapper
    // built next carries the marker.
    processComboBox(comboBox, newline = false) {
      processComponentWithLabel(label ?: name, it, newline) { panel ->
        myPanel.addComponentWithLabel(panel, newline)
        // Uses the delegate's overload that takes the name and component directly instead of a
        // custom builder class.
        myDelegate.fragment(name, panel, setup)
      }
    }
  }

  fun <E, C : ComboBox<E>> staticComboBoxWithLabel(comboBox: C,
                                                   @Nls label: String,
                                                   newline: Boolean = false,
                                                   setup: FragmentedDialogStaticOptionBuilder<ComponentWithLabel<C>, S>.() -> Unit = {}) {
    processComboBox(comboBox, newline = false) {
      processComponentWithLabel(label, it, newline) { panel ->
        myPanel.addComponentWithLabel(panel, newline)
        myDelegate.staticFragment(panel, setup)
      }
    }
  }

  fun <E, C : ComboBox<E>> comboBox(comboBox: C,
                                    @Nls name: String,
                                    newline: Boolean = false,
                                    setup: FragmentedDialogRemovableOptionBuilder<C, S>.() -> Unit = {}) {
    // The combo box is a direct panel child here, so it carries the newline marker and its own
    // field constraints.
    processComboBox(comboBox, newline) {
      myPanel.addField(it, newline)
      myDelegate.fragment(name, it, setup)
    }
  }

  fun <E, C : ComboBox<E>> staticComboBox(comboBox: C,
                                          newline: Boolean = false,
                                          setup: FragmentedDialogStaticOptionBuilder<C, S>.() -> Unit = {}) {
    processComboBox(comboBox, newline) {
      myPanel.addField(it, newline)
      myDelegate.staticFragment(it, setup)
    }
  }

  /**
   * A flag is a bare label that toggles as a boolean option; it is never marked as a line start,
   * so it always continues the current line.
   */
  fun flag(@Nls name: String, @Nls flag: String? = null, setup: FragmentedDialogBooleanOptionBuilder<CmdLabel, S>.() -> Unit = {}) {
    val cmdLabel = CmdLabel(flag ?: name, ::next)
    myDelegate.fragment(FragmentedDialogBooleanOptionBuilder(name, cmdLabel, settings, userActivityListener), setup)
    // The extra width is 20 here versus 40 for the leading command label.
    myPanel.add(cmdLabel, CC().forCmdLabel(cmdLabel, 20))
  }

  private inline fun <C : JComponent> processComponentWithLabel(@Nls label: String,
                                                                component: C,
                                                                newline: Boolean,
                                                                process: (ComponentWithLabel<C>) -> Unit) {
    // The label's next always returns the wrapped field, so the label leaves its right edge open
    // while that field is visible and the two read as one joined box.
    val cmdLabel = CmdLabel(label) { component }
    ComponentWithLabel(cmdLabel, component).let {
      it.putIsOnNewLine(newline)
      // Focus goes to the inner field rather than the wrapper panel.
      myPreferredFocusComponent = component
      process(it)
    }
  }

  private inline fun <E, C : ComboBox<E>> processComboBox(comboBox: C, newline: Boolean, process: (C) -> Unit) {
    // Replacing the UI is what gives the combo box the shared-edge border and flat arrow; it needs
    // next for the same right-edge decision as text fields.
    comboBox.setUI(CmdComboBoxUI(::next))
    comboBox.putIsOnNewLine(newline)
    myPreferredFocusComponent = comboBox
    process(comboBox)
  }

  private inline fun <T : ComponentWithBrowseButton<ExtendableTextField>> processTextWithBrowseButtonComponent(component: T,
                                                                                                               newline: Boolean,
                                                                                                               process: (T) -> Unit) {
    // The border goes on childComponent, whose next lookup resolves through its
    // ComponentWithBrowseButton parent.
    component.childComponent.withCmdBorder(::next)
    component.putIsOnNewLine(newline)
    myPreferredFocusComponent = component
    process(component)
  }

  private inline fun <T : JBTextField> processTextComponent(component: T, newline: Boolean, process: (T) -> Unit) {
    // Marker and border are set before process runs, so the field is fully configured when it is
    // added and registered.
    component.withCmdBorder(::next)
    component.putIsOnNewLine(newline)
    myPreferredFocusComponent = component
    process(component)
  }

  /**
   * Static counterpart of CmdTextOptionBuilder; the placeholder is applied at build time in the
   * same way.
   */
  @FragmentedDialogDsl
  class CmdStaticTextOptionBuilder<T : JBTextField, S : Any>(
    component: T,
    settings: S,
    userActivityListener: FragmentedDialog.UserActivityListener) : FragmentedDialogStaticOptionBuilder<T, S>(component,
                                                                                                             settings,
                                                                                                             userActivityListener) {

    var emptyText: String? = null

    override fun build(): FragmentedDialogOption<T, S> {
      emptyText?.let { component.setPlaceholder(it) }
      return super.build()
    }
  }

  /**
   * Static option for a labelled text field; the placeholder is set on the inner field, not on the
   * wrapper panel.
   */
  @FragmentedDialogDsl
  class CmdStaticTextWithLabelOptionBuilder<T : JBTextField, S : Any>(
    component: ComponentWithLabel<T>,
    settings: S,
    userActivityListener: FragmentedDialog.UserActivityListener) : FragmentedDialogStaticOptionBuilder<ComponentWithLabel<T>, S>(
    component,
    settings, userActivityListener) {

    var emptyText: String? = null

    override fun build(): FragmentedDialogOption<ComponentWithLabel<T>, S> {
      emptyText?.let { component.component.setPlaceholder(it) }
      return super.build()
    }
  }

  /**
   * Static option for a browse field; the placeholder goes on the inner field, as in the removable
   * builder.
   */
  @FragmentedDialogDsl
  class CmdStaticTextWithBrowseButtonBuilder<T : ComponentWithBrowseButton<ExtendableTextField>, S : Any>(
    component: T,
    settings: S,
    userActivityListener: FragmentedDialog.UserActivityListener) : FragmentedDialogStaticOptionBuilder<T, S>(component, settings,
                                                                                                             userActivityListener) {

    var emptyText: String? = null

    override fun build(): FragmentedDialogOption<T, S> {
      emptyText?.let {
        component.childComponent.setPlaceholder(it)
      }
      return super.build()
    }
  }

  /**
   * Removable option for a labelled text field; the builder holds the wrapper, and emptyText goes
   * to its inner field.
   */
  @FragmentedDialogDsl
  class CmdTextWithLabelOptionBuilder<T : JBTextField, S : Any>(
    name: String,
    component: ComponentWithLabel<T>,
    settings: S,
    userActivityListener: FragmentedDialog.UserActivityListener)
    : FragmentedDialogRemovableOptionBuilder<ComponentWithLabel<T>, S>(name, component, settings, userActivityListener) {
    var emptyText: String? = null

    override fun build(): FragmentedDialogRemovableOption<ComponentWithLabel<T>, S> {
      emptyText?.let { component.component.setPlaceholder(it) }
      return super.build()
    }
  }

  /**
   * Own MigLayout without fillX so the pair only grows as its parent constraint allows; the label
   * comes first and the field follows on the same row.
   */
  class ComponentWithLabel<C : JComponent>(private val label: CmdLabel,
                                           val component: C) : JPanel(MigLayout(
    LC().insets("0").gridGap("0", "0").hideMode(3)
    .noVisualPadding().noGrid())) {
    init {
      addLabel(label)
      addField(component, false)
    }

    fun getLabel() = label

    /**
     * Tooltips set on the wrapper are forwarded to the field, so the panel itself shows none.
     */
    override fun setToolTipText(@Nls text: String?) {
      component.toolTipText = text
    }
  }

  /**
   * A fixed-height panel holding one JLabel, painted with the same command-line border as the
   * fields so a flag or command looks like a box in the row.
   */
  class CmdLabel(@Nls cmd: String,
                 next: (JComponent) -> JComponent?) : JPanel(MigLayout(LC().insets("0").noGrid())) {
    private val myLabel = JLabel(cmd)

    override fun setToolTipText(@Nls text: String?) {
      myLabel.toolTipText = text
    }

    override fun getPreferredSize(): JBDimension {
      // Width follows the inner label's current laid-out width; the minimum width from forCmdLabel
      // keeps the label visible before layout has run.
      return JBDimension(myLabel.width, CMD_FIELD_HEIGHT)
    }

    init {
      // Pinning the height to CMD_FIELD_HEIGHT keeps labels aligned with fields, whose constraints
      // in addField use the same height.
      add(myLabel, CC().minHeight("$CMD_FIELD_HEIGHT").maxHeight("$CMD_FIELD_HEIGHT").gapBefore("6"))
      withCmdBorder(next)
    }
  }

  private class CmdComboBoxUI(private val next: (JComponent) -> JComponent?)
    : DarculaComboBoxUI(0f, JBUI.emptyInsets(), false) {

    /**
     * Draws a downward chevron as two lines instead of a filled triangle; for a 20x23 button at
     * scale 1, r becomes 19x21, tW 9 and tH 5, giving xU = 4 and yU = 9, so the lines run from
     * (4,9) to (8.5,14) and on to (13,9).
     */
    override fun paintArrow(g2: Graphics2D, btn: JButton) {
      @Suppress("UseJBColor")
      g2.color = JBUI.CurrentTheme.Arrow.foregroundColor(comboBox.isEnabled)
      val r = Rectangle(btn.size)
      JBInsets.removeFrom(r, JBUI.insets(1, 0, 1, 1))
      val tW: Float = JBUIScale.scale(9).toFloat()
      val tH: Float = JBUIScale.scale(5).toFloat()
      val xU = (r.width - tW) / 2 - JBUIScale.scale(1)
      val yU = (r.height - tH) / 2 + JBUIScale.scale(1)

      val left: Line2D = Line2D.Float(xU, yU, xU + tW / 2, yU + tH)
      val right: Line2D = Line2D.Float(xU + tW / 2, yU + tH, xU + tW, yU)

      g2.draw(left)
      g2.draw(right)
    }

    override fun getOuterShape(r: Rectangle, bw: Float, arc: Float): RectangularShape {
      // A plain rectangle covering the full bounds, so the background has no rounded corners and
      // no inset for a border.
      return Rectangle2D.Float(0f, 0f, r.width.toFloat(), r.height.toFloat())
    }

    /**
     * checkFocus refreshes the inherited hasFocus before painting; the graphics copy is disposed
     * in finally so the rendering hints never reach the caller's Graphics.
     */
    override fun paintBorder(c: Component?, g: Graphics?, x: Int, y: Int, width: Int, height: Int) {
      val component: JComponent = c as? JComponent ?: return
      val g2: Graphics2D = g?.create() as? Graphics2D ?: return
      try {
        checkFocus()

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE)

        paintCmdBorder(component, g2, x, y, width, height, hasFocus, next)
      }
      finally {
        g2.dispose()
      }
    }

    /**
     * Zero insets let the combo box sit flush against its neighbours.
     */
    override fun getBorderInsets(c: Component?): JBInsets {
      return JBUI.emptyInsets()
    }
  }

  companion object {

    /**
     * Shared row height for labels and fields.
     */
    private const val CMD_FIELD_HEIGHT: Int = 23

    private const val COMPONENT_ON_NEW_LINE_KEY: String = "FragmentedDialog.component.on.new.line"

    /**
     * The predicate makes the empty-text placeholder visible only while the field's text is blank,
     * whitespace included.
     */
    private fun <T : JBTextField> T.setPlaceholder(@Nls text: String): T = apply {
      putClientProperty("StatusVisibleFunction", Predicate<JBTextField> { it.text.isBlank() })
      emptyText.text = text
    }

    private fun JComponent.putIsOnNewLine(onNewLine: Boolean = true) {
      putClientProperty(COMPONENT_ON_NEW_LINE_KEY, onNewLine)
    }

    /**
     * A component that never had the property is treated as continuing the current line.
     */
    private fun JComponent.isOnNewLine(): Boolean = getClientProperty(COMPONENT_ON_NEW_LINE_KEY) as? Boolean ?: false

    private fun JComponent.withCmdBorder(next: (JComponent) -> JComponent?) {
      insets.set(0, 0, 0, 0)
      // Paints the shared-edge frame using the component's own focus state and reports no insets
      // and no opacity, so the field content keeps its full area.
      border = object : Border {
        override fun paintBorder(c: Component?, g: Graphics?, x: Int, y: Int, width: Int, height: Int) {
          val component: JComponent = c as? JComponent ?: return
          val g2: Graphics2D = g?.create() as? Graphics2D ?: return
          try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE)

            paintCmdBorder(component, g2, x, y, width, height, component.hasFocus(), next)
          }
          finally {
            g2.dispose()
          }
        }

        override fun getBorderInsets(c: Component?): Insets = JBUI.emptyInsets()

        override fun isBorderOpaque(): Boolean = false
      }
    }

    /**
     * Walks forward from current until a component marked as a line start or the end of the panel;
     * for A, hidden B, C-on-new-line, starting at B gives null, so A paints its right edge.
     */
    private fun findFirstVisibleComponentInThisLine(next: (JComponent) -> JComponent?, current: JComponent?): JComponent? {
      var cur: JComponent? = current
      while (cur != null && !cur.isOnNewLine()) {
        if (cur.isVisible) return cur
        cur = next(cur)
      }
      return null
    }

    // The right edge is left open when a visible component follows on the same line
    private fun paintCmdBorder(c: JComponent, g: Graphics2D, x: Int, y: Int, width: Int, height: Int,
                               hasFocus: Boolean,
                               next: (JComponent) -> JComponent?) {
      // Even-odd winding fills only the area between the outer and inner rectangles, which is the
      // frame itself.
      val frame = Path2D.Float(Path2D.WIND_EVEN_ODD)
      // An explicit outline client property is decoded by name; without one, a focused component
      // other than CmdLabel gets the focus outline, and anything else gets none.
      val outline = (c.getClientProperty("JComponent.outline") as? String).let {
        if (it == null && hasFocus && c !is CmdLabel) DarculaUIUtil.Outline.focus
        else if (it == null) null
        else DarculaUIUtil.Outline.valueOf(it)
      }

      // Asks whether any visible component follows on this line, starting one step after c.
      val notPrintRight = findFirstVisibleComponentInThisLine(next, next(c)) != null
      if (outline != null) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                           if (MacUIUtil.USE_QUARTZ) RenderingHints.VALUE_STROKE_PURE else RenderingHints.VALUE_STROKE_NORMALIZE)

        outline.setGraphicsColor(g, hasFocus && c !is CmdLabel)
        // The outline ring is the band between the two appended rectangles; the inner one's width
        // depends on notPrintRight, which changes how the ring is drawn on the right side.
        g.fill(Path2D.Float(Path2D.WIND_EVEN_ODD).apply {
          append(
            Rectangle2D.Float(x + lw, y + lw, width - lw * 2, height - lw * 2), false)

          append(
            Rectangle2D.Float(lw * 2, lw * 2, width - lw * (if (notPrintRight) 2 else 4), height - lw * 4),
            false)
        })
      }

      g.color = DarculaUIUtil.getOutlineColor(true, false)
      frame.append(Rectangle2D.Float(x.toFloat(), y.toFloat(), width.toFloat(), height.toFloat()), false)
      // When notPrintRight is true the inner rectangle reaches the outer right edge, so that
      // stripe is covered twice and stays unfilled; the next component's left edge then serves as
      // the divider.
      frame.append(Rectangle2D.Float(lw, lw, width - lw * (if (notPrintRight) 1 else 2), height - lw * 2), false)

      g.fill(frame)
    }

    /**
     * Labels align to the top with 3-pixel top and bottom gaps like fields, and their minimum
     * width is the label's own minimum plus the extra amount.
     */
    private fun CC.forCmdLabel(label: CmdLabel, additionalWidth: Int): CC = apply {
      alignY("top").gapAfter("0").minWidth(
        (label.minimumSize.width + additionalWidth).toString()).gapTop("3").gapBottom("3")
    }

    private fun <T : JComponent> JComponent.addField(component: T, newline: Boolean) {
      // Every field is CMD_FIELD_HEIGHT high, at least 190 wide and grows horizontally; the newline
      // constraint is added only when requested.
      add(component, CC().maxHeight("$CMD_FIELD_HEIGHT").minHeight("$CMD_FIELD_HEIGHT").gapBefore("0").doIf(newline) { it.newline() }
        .gapAfter("0").gapTop("3").gapBottom("3").minWidth("190").growX().pushX())
    }

    private fun JComponent.addLabel(label: CmdLabel) {
      add(label, CC().forCmdLabel(label, 40))
    }

    private fun <T : JComponent> JComponent.addComponentWithLabel(panel: ComponentWithLabel<T>, newline: Boolean) {
      // Wrappers get no fixed height or minimum width of their own; their inner field's
      // constraints from addField set the size.
      add(panel, CC().gapBefore("0").gapAfter("0").doIf(newline, CC::newline).growX().pushX())
    }
  }
}
