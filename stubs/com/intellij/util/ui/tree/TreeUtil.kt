// Stand-in for the IDE platform: tree helpers.
package com.intellij.util.ui.tree

import com.intellij.util.containers.JBIterable
import javax.swing.tree.TreeNode

object TreeUtil {
  /** [root] and every node under it, depth first. */
  @JvmStatic
  fun treeNodeTraverser(root: TreeNode): JBIterable<TreeNode> = JBIterable(listOf(root) + root.children().toList().flatMap(::treeNodeTraverser))
}
