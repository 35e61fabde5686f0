/*
 * Collects dialog options through a small DSL: each public method wraps a component and the shared
 * settings in an option builder, runs the caller's setup lambda on that builder, builds the option
 * and appends it to a list that build hands out in insertion order. Every builder receives the
 * same activity listener object, which forwards to whatever listener setUserActivityListener last
 * stored. Because of this, the listener can be set before or after fragments are declared.
 * Notifications sent before any listener is set are silently dropped.
 */
package com.intellij.docker.ui.fragmentedDialog

import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedAbstractDialogRemovableOptionBuilder
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogBooleanOptionBuilder
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogCommandlineBuilder
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogRemovableOptionBuilder
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogStaticOptionBuilder
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogTagsGroupBuilder
import com.intellij.execution.ui.TagButton
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls
import javax.swing.JComponent
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

@FragmentedDialogDsl
@ApiStatus.Internal
class FragmentedDialogBuilder<S> internal constructor(private val settings: S) {
  /**
   * Options are kept in declaration order, which is the order build returns them in.
   */
  private val myOptions = mutableListOf<FragmentedDialogOption<out JComponent, S>>()

  /**
   * Reading this property always yields the same forwarding wrapper, while assigning it only
   * changes the wrapper's target, so builders created earlier still reach a listener set later.
   */
  private var myUserActivityListener: FragmentedDialog.UserActivityListener by wrappedActivityListener()

  internal fun setUserActivityListener(listener: FragmentedDialog.UserActivityListener) = apply {
    myUserActivityListener = listener
  }

  fun <C : JComponent, B : FragmentedAbstractDialogRemovableOptionBuilder<C, S>> fragment(
    builder: B,
    setup: B.() -> Unit = {},
  ) {
    // Setup runs before build, so anything configured in the lambda is already in place when the
    // option is created.
    myOptions.add(builder.apply(setup).build())
  }

  fun <C : JComponent, B : FragmentedDialogStaticOptionBuilder<C, S>> staticFragment(
    builder: B,
    setup: B.() -> Unit = {},
  ) {
    myOptions.add(builder.apply(setup).build())
  }

  /**
   * Clicking the tag reports activity with isToggle true; when text is null the button shows the
   * name instead.
   */
  fun tag(@Nls name: String, @Nls text: String? = null, setup: FragmentedDialogBooleanOptionBuilder<TagButton, S>.() -> Unit = {}) = fragment(
    FragmentedDialogBooleanOptionBuilder(
      name = name,
      component = TagButton(text ?: name) { myUserActivityListener.notifyAboutActivity(true) },
      settings = settings,
      userActivityListener = myUserActivityListener,
    ),
    setup
  )

  fun tagsGroup(@Nls name: String, setup: FragmentedDialogTagsGroupBuilder<S>.() -> Unit = {}) {
    // The group builder gets the shared settings and the forwarding listener, so grouped options
    // report activity the same way as top-level ones.
    myOptions.add(FragmentedDialogTagsGroupBuilder(settings, name, myUserActivityListener).apply(setup).build())
  }

  /**
   * Variant for components without a name; it wraps the component in a static builder and
   * delegates to the builder-taking overload.
   */
  fun <C : JComponent> staticFragment(component: C, setup: FragmentedDialogStaticOptionBuilder<C, S>.() -> Unit = {}) = staticFragment(
    FragmentedDialogStaticOptionBuilder(
      component = component,
      settings = settings,
      userActivityListener = myUserActivityListener,
    ),
    setup
  )

  /**
   * This method is not safe from the type and compilation point of view:
   * we are able to pass here any JComponent, compiler can not verify if the builder instance will properly handle it.
   * Please use the above method.
   */
  fun <C : JComponent> fragment(@Nls name: String, component: C, setup: FragmentedDialogRemovableOptionBuilder<C, S>.() -> Unit = {}) =
    fragment(
      FragmentedDialogRemovableOptionBuilder(
        name = name,
        component = component,
        settings = settings,
        userActivityListener = myUserActivityListener,
        setVisible = { option, visible -> option.component.isVisible = visible }
      ),
      setup
    )

  fun commandLine(@Nls command: String, setup: FragmentedDialogCommandlineBuilder<S>.() -> Unit) {
    // setup has no default here, so callers must always configure the command line builder.
    myOptions.add(FragmentedDialogCommandlineBuilder(settings, command, myUserActivityListener).apply(setup).build())
  }

  /**
   * toList returns a copy, so options added after this call do not appear in an already returned
   * list.
   */
  internal fun build(): List<FragmentedDialogOption<*, S>> = myOptions.toList()

  private fun wrappedActivityListener() = object : ReadWriteProperty<Any?, FragmentedDialog.UserActivityListener> {
    private var listener: FragmentedDialog.UserActivityListener? = null

    // Stable instance handed out to option builders, forwarding to the listener set later
    private val wrapper = object : FragmentedDialog.UserActivityListener {
      override fun notifyAboutActivity(isToggle: Boolean) {
        // While no listener has been set this does nothing, because listener is still null.
        listener?.notifyAboutActivity(isToggle)
      }
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): FragmentedDialog.UserActivityListener = wrapper

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: FragmentedDialog.UserActivityListener) {
      listener = value
    }
  }
}
