// Stand-in for the IDE platform: a combo box model over a list of items.
package com.intellij.ui

import java.util.Vector
import javax.swing.DefaultComboBoxModel

open class CollectionComboBoxModel<T>(items: List<T>) : DefaultComboBoxModel<T>(Vector(items)) {
  fun toList(): List<T> = (0 until size).map(::getElementAt)
}
