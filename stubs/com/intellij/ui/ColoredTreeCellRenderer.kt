// Stand-in for the IDE platform: a tree cell renderer that draws each node as a SimpleColoredComponent.
package com.intellij.ui

import java.awt.Component
import javax.swing.JTree
import javax.swing.UIManager
import javax.swing.tree.TreeCellRenderer

/**
 * Unlike the platform renderer, this one sets no tree font and no selection foreground before
 * calling customizeCellRenderer.
 */
abstract class ColoredTreeCellRenderer : SimpleColoredComponent(), TreeCellRenderer {
  override fun getTreeCellRendererComponent(tree: JTree, value: Any?, selected: Boolean, expanded: Boolean, leaf: Boolean,
                                            row: Int, hasFocus: Boolean): Component {
    clear()
    isOpaque = selected
    background = UIManager.getColor("Tree.selectionBackground")
    customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus)
    return this
  }

  abstract fun customizeCellRenderer(tree: JTree, value: Any?, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int,
                                     hasFocus: Boolean)
}
