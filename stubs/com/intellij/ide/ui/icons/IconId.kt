// Stand-in for the IDE platform: a serializable id of an icon; in one process it names the icon in
// a map.
package com.intellij.ide.ui.icons

import java.util.concurrent.ConcurrentHashMap
import javax.swing.Icon
import kotlinx.serialization.Serializable

@Serializable
data class IconId(val id: Int)

private val icons = ConcurrentHashMap<Int, Icon>()

fun Icon.rpcId(): IconId = IconId(System.identityHashCode(this)).also { icons[it.id] = this }

fun icon(id: IconId): Icon = icons.getValue(id.id)
