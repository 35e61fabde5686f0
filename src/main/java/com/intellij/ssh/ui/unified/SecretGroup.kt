/*
 * Tracks one secret for one AuthType: what the item held at reset, what the user typed and whether
 * it should be stored. reset records the initial secret and store flag, and onReset discards them
 * so a new value can be entered. applyTo and isModified use that state to write the typed value,
 * keep the initial one, or clear both when another auth type is selected. Callers pass in the
 * getters and setters for the item fields.
 */
package com.intellij.ssh.ui.unified

import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.util.text.StringUtil
import com.intellij.remote.AuthType
import com.intellij.ui.components.JBLabel
import org.jetbrains.annotations.Nls

/**
 * Holds secret-related state and group of constructed components.
 */
internal class SecretGroup(
  graph: PropertyGraph,
  private val authType: AuthType,
  @Nls private val savedPermanently: String,
  @Nls private val savedUntilRestart: String,
  private val secretOf: (SshUiData) -> String?,
  private val storeOf: (SshUiData) -> Boolean,
  private val applySecret: (SshUiData, String?) -> Unit,
  private val applyStore: (SshUiData, Boolean) -> Unit,
) {
  /**
   * When PasswordSafe is memory-only this is false, and storeToApply then always returns false.
   */
  val showStore: Boolean = !PasswordSafe.getInstance().isMemoryOnly

  val secret: GraphProperty<String> = graph.property("")
  val store: GraphProperty<Boolean> = graph.property(false)
  val saved: GraphProperty<Boolean> = graph.property(false)
  val missing: ObservableMutableProperty<Boolean> = saved.transform(
    { !it },
    { !it },
  )

  val savedLabel = JBLabel()

  private var initialSecret: String? = null
  private var initialStore: Boolean = false
  private var wasReset: Boolean = false

  private val initiallyProvided: Boolean get() = isProvided(initialSecret, initialStore)

  fun reset(item: SshUiData) {
    wasReset = false

    // Initial values count only when the item's auth type matches this group's. Otherwise the
    // group starts as not provided.
    initialSecret = if (item.authType == authType) secretOf(item) else null
    initialStore = item.authType == authType && storeOf(item)

    secret.set("")
    // The field is left empty instead of showing the saved secret, and saved signals that a value
    // exists. For example, initialSecret "x" with initialStore false gives store false and saved
    // true.
    store.set(initiallyProvided && initialStore)
    savedLabel.text = if (initialStore && showStore) savedPermanently else savedUntilRestart
    saved.set(initiallyProvided)
  }

  /**
   * After this, apply uses the typed text instead of the initial secret, and saved becomes false.
   */
  fun onReset() {
    wasReset = true

    secret.set("")
    // do not reset the value of 'store' checkbox
    store.set(initialStore)
    saved.set(false)
  }

  fun applyTo(item: SshUiData, selected: AuthType) {
    if (selected != authType) {
      applySecret(item, null)
      applyStore(item, false)
    }
    else {
      applySecret(item, secretToApply())
      applyStore(item, storeToApply())
    }
  }

  fun isModified(item: SshUiData, selected: AuthType): Boolean {
    if (selected != authType) return false

    // While the item still holds a secret, only a prior onReset counts as a change.
    if (isProvided(secretOf(item), storeOf(item))) {
      return wasReset
    }

    return (showStore && storeToApply()) || !secretToApply().isNullOrEmpty()
  }

  private fun secretToApply(): String? =
    when {
      // Uses the typed text when nothing was provided initially or after onReset. Empty text
      // becomes null unless store is checked. In the other case the initial secret passes through
      // unchanged.
      !initiallyProvided || wasReset -> secret.get().let { if (store.get()) it else StringUtil.nullize(it) }
      else -> initialSecret
    }

  private fun storeToApply(): Boolean =
    showStore && when {
      !initiallyProvided || wasReset -> store.get()
      else -> initialStore
    }

  /**
   * A stored secret counts as provided even when its text is null or empty.
   */
  private fun isProvided(secret: String?, store: Boolean): Boolean = store || !secret.isNullOrEmpty()
}
