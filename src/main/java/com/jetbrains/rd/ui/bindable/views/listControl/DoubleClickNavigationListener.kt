/*
 * Handles double clicks in a tree or tree table. It finds the node under the pointer and, under
 * the default IDE behavior, leaves nodes with children to the tree. Otherwise it consumes the
 * event and runs the supplied override, or fires the node's line signal.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.ui.DoubleClickListener
import com.intellij.ui.treeStructure.Tree
import com.intellij.ui.treeStructure.treetable.TreeTable
import com.jetbrains.ide.model.uiautomation.DoubleClickBehavior
import com.jetbrains.rd.util.reactive.fire
import java.awt.event.MouseEvent
import javax.swing.tree.DefaultMutableTreeNode

class DoubleClickNavigationListener(
  private val doubleClickBehavior: DoubleClickBehavior,
  private val navigateOverride: ((MouseEvent) -> Unit)?
) : DoubleClickListener() {

  override fun onDoubleClick(event: MouseEvent): Boolean {
    // A click whose source is neither a TreeTable nor a Tree, or that hits no
    // DefaultMutableTreeNode, returns false unconsumed.
    val node = findTreeNodeByEvent(event) ?: return false

    // With the default IDE behavior, a double click on a node with children is left to the tree (expand/collapse)
    if (node.childCount > 0 && doubleClickBehavior == DoubleClickBehavior.DEFAULT_IDE) return false
    event.consume()

    // When an override is given, the node's signal is never fired.
    if (navigateOverride != null) {
      navigateOverride.invoke(event)
      return true
    }

    node.treeGridUserObject().line.signal.fire()
    return true
  }

  private fun findTreeNodeByEvent(e: MouseEvent): DefaultMutableTreeNode? {
    return when (val src = e.source) {
      is TreeTable -> src.nodeAtPoint(e.point)
      is Tree -> src.nodeAtPoint(e.point)
      else -> null
    } as? DefaultMutableTreeNode
  }
}
