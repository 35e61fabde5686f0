// Stand-in for the IDE platform: an id under which a Swing component is handed to the frontend;
// in one process the component stays in a map until it is taken.
package com.intellij.ide.rpc

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import javax.swing.JComponent
import kotlinx.serialization.Serializable

@Serializable
data class ComponentDirectTransferId(val id: Long)

private val transferred = ConcurrentHashMap<Long, JComponent>()
private val lastId = AtomicLong()

fun JComponent.setupTransfer(): ComponentDirectTransferId =
  ComponentDirectTransferId(lastId.incrementAndGet()).also { transferred[it.id] = this }

val ComponentDirectTransferId.component: JComponent?
  get() = transferred.remove(id)
