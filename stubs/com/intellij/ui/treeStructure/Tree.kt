// Stand-in for the IDE platform's tree: a JTree with a busy flag and an empty text.
package com.intellij.ui.treeStructure

import com.intellij.util.ui.StatusText
import javax.swing.JTree
import javax.swing.tree.TreeModel

open class Tree(model: TreeModel) : JTree(model) {
  var isPaintBusy = false
    set(value) { field = value; repaint() }

  val emptyText = StatusText()

  protected open fun shouldShowBusyIconIfNeeded() = false
}
