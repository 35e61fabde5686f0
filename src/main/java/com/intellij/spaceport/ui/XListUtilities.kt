/*
 * Binds paged reactive lists to Swing components: vertical scrolling, list and combo-box models,
 * and loading indicators. Each bind subscribes with a lifetime and stops when it ends. The
 * property variants call view, which supplies a lifetime for each list value, so bindings made for
 * a previous list stop when the property changes. Model bindings copy the current elements first,
 * then apply batches: Reset clears the model and More appends its items.
 */
package com.intellij.spaceport.ui

import circlet.platform.client.BatchResult
import circlet.platform.client.XPagedListOnFlux
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.CollectionListModel
import com.intellij.ui.components.JBList
import javax.swing.JList
import javax.swing.JScrollPane
import javax.swing.event.ChangeEvent
import libraries.coroutines.extra.Lifetime
import org.jetbrains.annotations.ApiStatus
import runtime.reactive.Property
import runtime.reactive.view
import runtime.x.XBasicFlux
import runtime.x.XFilteredListState

@ApiStatus.Internal
object XListUtilities {

    /**
     * Each new list gets its own scroll binding under the lifetime that view supplies for that
     * value, so the previous list's scrollbar listener is detached.
     */
    fun bindXListPropertyScrolling(lifetime: Lifetime, xListProperty: Property<XBasicFlux<*>>, scrollableList: JScrollPane) {
        xListProperty.view(lifetime) { lt, xList ->
            bindXListScrolling(lt, xList, scrollableList)
        }
    }

    fun bindXListScrolling(lifetime: Lifetime, xList: XBasicFlux<*>, scrollableList: JScrollPane) {
        val scrollbarModel = scrollableList.verticalScrollBar.model
        val changeListener = ScrollingListener(scrollbarModel, lifetime, xList)
        // When loading finishes, the listener is called directly with a synthetic event, so it
        // sees the current scrollbar model without waiting for the user to scroll.
        xList.isLoading().forEach(lifetime) { isLoading ->
            if (!isLoading) {
                changeListener.stateChanged(ChangeEvent(xList))
            }
        }
        scrollbarModel.addChangeListener(changeListener)
        // Ending the lifetime unregisters the listener, so the scrollbar model stops calling it
        // after the binding is gone.
        lifetime.add {
            scrollbarModel.removeChangeListener(changeListener)
        }
    }

    /**
     * Same wiring as the XBasicFlux overload, but the scrollbar changes go to
     * FilteredScrollingListener for a filtered list state.
     */
    fun bindXListScrolling(lifetime: Lifetime, xList: XFilteredListState<*>, scrollableList: JScrollPane) {
        val scrollbarModel = scrollableList.verticalScrollBar.model
        val changeListener = FilteredScrollingListener(scrollbarModel, lifetime, xList)
        xList.isLoading().forEach(lifetime) { isLoading ->
            if (!isLoading) {
                changeListener.stateChanged(ChangeEvent(xList))
            }
        }
        scrollbarModel.addChangeListener(changeListener)
        lifetime.add {
            scrollbarModel.removeChangeListener(changeListener)
        }
    }

    fun <T: Any> bindXListPropertyBatchesToListModel(
        lifetime: Lifetime,
        xListProperty: Property<XPagedListOnFlux<T>>,
        listModel: CollectionListModel<T>
    ) {
        // The model is cleared before each new list is bound, so items from the previous list
        // never mix with the new batches.
        xListProperty.view(lifetime) { xListLt, xList ->
            listModel.removeAll()
            bindXListBatchesToListModel(xListLt, xList, listModel)
        }
    }

    private fun <T: Any> bindXListBatchesToListModel(
        lifetime: Lifetime,
        xList: XPagedListOnFlux<T>,
        listModel: CollectionListModel<T>
    ) {
        listModel.add(xList.elements.value)
        xList.batches.forEach(lifetime) { batch ->
            when (batch) {
                is BatchResult.Reset -> {
                    listModel.removeAll()
                }
                is BatchResult.More -> listModel.add(batch.items)
            }
        }
    }

    fun bindXListPropertyLoading(
        lifetime: Lifetime,
        xListProperty: Property<XPagedListOnFlux<*>>,
        loadingStateListener: LoadingStateListener
    ) {
        xListProperty.view(lifetime) { xListLt, xList ->
            loadingStateListener.loadingStateChanged(false)
            bindXListLoading(xListLt, xList, loadingStateListener)
        }
    }

    private fun bindXListLoading(
        lifetime: Lifetime,
        xList: XPagedListOnFlux<*>,
        loadingStateListener: LoadingStateListener
    ) {
        xList.isLoading().forEach(lifetime) {
            loadingStateListener.loadingStateChanged(it)
        }
    }

    /**
     * The busy painting of the list follows the loading flag, and scrolling is bound under the
     * same lifetime.
     */
    fun bindPagedLoading(lifetime: Lifetime, pagedList: XPagedListOnFlux<*>, list: JBList<*>, scrollPane: JScrollPane) {
        pagedList.isLoading().forEach(lifetime) {
            list.setPaintBusy(it)
        }
        bindXListScrolling(lifetime, pagedList, scrollPane)
    }

    fun <T: Any, U: Any> bindModel(
        lifetime: Lifetime,
        pagedList: XPagedListOnFlux<U>,
        model: CollectionComboBoxModel<T?>,
        mapper: (List<U>) -> List<T>,
        default: (List<U>) -> T? = { null },
        withEmpty: Boolean
    ) {
        // With withEmpty a leading null entry is added and no default is used. Otherwise the
        // default is computed from all current elements, then added and selected. Example:
        // elements [a, b], default gives d, mapper gives [x, y]; the model becomes [d, x, y] with
        // d selected.
        model.removeAll()
        if (withEmpty) {
            model.add(null)
        } else {
            val defaultValue = default(pagedList.elements.value)
            if (defaultValue != null) {
                model.add(defaultValue)
                model.selectedItem = defaultValue
            }
        }
        model.add(mapper(pagedList.elements.value))
        pagedList.batches.forEach(lifetime) { batch ->
            when (batch) {
                is BatchResult.Reset -> {
                    model.removeAll()
                    if (withEmpty) model.add(null)
                }
                is BatchResult.More -> {
                    // After a Reset empties the model, the first More batch adds the default
                    // again. The default is computed from the whole current element list, not just
                    // the batch.
                    if (model.isEmpty) {
                        val defaultValue = default(pagedList.elements.value)
                        if (defaultValue != null) {
                            model.add(defaultValue)
                            model.selectedItem = defaultValue
                        }
                    }
                    model.add(mapper(batch.items))
                }
            }
        }
    }

    fun <T: Any> bindModelAllowNull(
        lifetime: Lifetime,
        pagedList: XPagedListOnFlux<T>,
        list: JList<T>,
        model: CollectionListModel<T?>
    ) {
        model.removeAll()
        // An empty list leaves the model fully empty; the leading null entry appears only when
        // there are elements.
        val currentElements = pagedList.elements.value.takeIf { it.isNotEmpty() }
        if (currentElements != null) {
            model.add(null)
            model.add(currentElements)
        }

        pagedList.batches.forEach(lifetime) { batch ->
            when (batch) {
                is BatchResult.Reset -> model.removeAll()
                is BatchResult.More -> {
                    // The selected index is saved and restored around the append, so the selection
                    // stays at the same position after new items are added.
                    val previous = list.selectedIndex
                    // After a Reset, the leading null comes back only with the first non-empty
                    // batch. Example: Reset followed by More [a, b] gives [null, a, b].
                    if (model.isEmpty && batch.items.isNotEmpty()) {
                        model.add(null)
                    }
                    model.add(batch.items)
                    list.selectedIndex = previous
                }
            }
        }
    }
}
