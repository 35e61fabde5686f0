/*
 * Keeps a combo box in step with a flow of states that compute its items. While the state is
 * NotReady or Computing, the box is disabled and setItem/getItem go through storedItem. When
 * Computed arrives, the list is refilled, storedItem is reselected and the box is enabled. The box
 * is enabled only when both the controller's own flag and isParentPanelEnabled are true, so either
 * one can disable it.
 */
package com.intellij.docker.ui.components

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.NlsSafe
import com.intellij.util.concurrency.annotations.RequiresEdt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ComboBoxController(
  val comboBox: ComboBox<@NlsSafe String>,
  val stateFlow: StateFlow<State>,
  coroutineScope: CoroutineScope,
) {

  /**
   * Stays false until a Computed state is collected, and goes back to false on NotReady or
   * Computing.
   */
  private var isInEnabledState: Boolean = false

  /**
   * Written only while the state is not Computed. A later Computed emission therefore reselects
   * the last value set before the items were ready.
   */
  private var storedItem: String? = null

  var isParentPanelEnabled: Boolean = true
    /**
     * Set this flag only if you need to disable the [comboBox] by some
     * external action.
     *
     * The actual state of the [comboBox] depends on the controller's own
     * enabled state and the flag set using this method.
     */
    set(value) {
      field = value

      // For example, if the parent is enabled but the items are still Computing, the box stays
      // disabled.
      comboBox.isEnabled = value && isInEnabledState
    }

  init {
    // Because the start is undispatched, collection begins in the constructor's thread without
    // waiting for an EDT dispatch. Later states arrive on the EDT with the caller's modality.
    coroutineScope.launch(Dispatchers.EDT + ModalityState.current().asContextElement(),
                          start = CoroutineStart.UNDISPATCHED) {
      stateFlow.collect { state ->
        when (state) {
          is State.NotReady, is State.Computing -> {
            setInEnabledState(false)
          }
          is State.Computed -> {
            // Refilling the list replaces the current selection, so the stored item is assigned
            // again afterwards.
            comboBox.removeAllItems()
            state.items.forEach { comboBox.addItem(it) }
            comboBox.item = storedItem
            setInEnabledState(true)
          }
        }
      }
    }
  }

  private fun setInEnabledState(value: Boolean) {
    isInEnabledState = value
    comboBox.isEnabled = value && isParentPanelEnabled
  }

  @RequiresEdt
  fun setItem(item: @NlsSafe String?) {
    when (stateFlow.value) {
      is State.NotReady, is State.Computing -> {
        comboBox.item = item
        storedItem = item
      }
      is State.Computed -> {
        comboBox.item = item
      }
    }
  }

  @RequiresEdt
  fun getItem(): @NlsSafe String? {
    return when (stateFlow.value) {
      is State.NotReady, is State.Computing -> {
        // The box's own selection can be replaced by the next refill, so the stored value is
        // returned instead.
        storedItem
      }
      is State.Computed -> {
        comboBox.item
      }
    }
  }

  sealed interface State {

    data object NotReady : State

    data object Computing : State

    data class Computed(
      val items: List<@NlsSafe String>,
    ) : State

  }

}
