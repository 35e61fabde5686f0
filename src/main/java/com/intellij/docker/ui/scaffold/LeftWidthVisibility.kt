/*
 * Provides a private predicate that treats a cell as visible when its isVisible is.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.docker.ui.utils.isVisible
import com.intellij.ui.dsl.builder.Cell

private object LeftWidthVisibility : Function1<Cell<*>, Boolean> by { it.isVisible }
