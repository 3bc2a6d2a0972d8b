// Stand-in for the IDE platform's tree table: a table with one row per visible row of its tree.
package com.intellij.ui.treeStructure.treetable

import com.intellij.ui.treeStructure.Tree
import javax.swing.JTable
import javax.swing.table.AbstractTableModel
import javax.swing.tree.TreeModel

open class TreeTableTree(model: TreeModel) : Tree(model) {
  var treeTable: TreeTable? = null
}

open class TreeTable(val tree: TreeTableTree) : JTable(object : AbstractTableModel() {
  override fun getRowCount() = tree.rowCount
  override fun getColumnCount() = 1
  override fun getValueAt(row: Int, column: Int): Any? = tree.getPathForRow(row)?.lastPathComponent
}) {
  init {
    tree.treeTable = this
  }
}
