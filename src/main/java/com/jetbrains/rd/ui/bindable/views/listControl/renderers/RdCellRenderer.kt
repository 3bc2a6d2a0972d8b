/*
 * Renders BeControl models as Swing list, tree and table cells by reconfiguring one shared
 * BeControlsRenderer on every call and returning it as the cell component. Each path picks a
 * control and a column alignment, resets the renderer with cell settings, then calls resetCounter,
 * so the returned component stays valid only until the next render call.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.ui.treeStructure.treetable.TreeTableTree
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.ui.bedsl.extensions.getBeLabel
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.treeGridUserObject
import java.awt.Component
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.ListCellRenderer
import javax.swing.table.DefaultTableCellRenderer
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreeCellRenderer

class RdCellRenderer(
  project: Project,
  backgroundIsVisible: Boolean = false,
  private val columnAlignments: List<BeAlignment>,
  private val highlight: Boolean = false
) : DefaultTableCellRenderer(), TreeCellRenderer, ListCellRenderer<Any> {

  /**
   * One instance serves all three paths; each call overwrites its state.
   */
  private val renderer = BeControlsRenderer(project, backgroundIsVisible)

  override fun getListCellRendererComponent(list: JList<out Any>?, value: Any?, row: Int, isSelected: Boolean, hasFocus: Boolean): Component {
    // First column of a grid line, the value itself if it is a control, or an empty label otherwise
    val model = (value as? BeTreeGridLine)?.columnElements?.get(0)
      ?: value as? BeControl
      ?: "".getBeLabel()

    // Lists always use the first alignment, so columnAlignments needs at least one entry; the
    // third settings value, which the tree path fills with focus, is fixed to true.
    renderer.reset(model, RdCellSettings(true, isSelected, true, false, highlight), null, columnAlignments[0])
    renderer.resetCounter()

    return renderer
  }

  /**
   * Delegates to the shared renderer.
   */
  fun isCellEditable(model: BeControl?) : Boolean{
    return renderer.isCellEditable(model)
  }

  override fun getTreeCellRendererComponent(
    tree: JTree?,
    value: Any?,
    isSelected: Boolean,
    isExpanded: Boolean,
    isLeaf: Boolean,
    row: Int,
    hasFocus: Boolean
  ): Component {
    // Non-node values and the root render as a blank panel.
    val node = (value as? DefaultMutableTreeNode) ?: return JPanel()

    if (node.isRoot) {
      return JPanel()
    }

    val userObject = node.treeGridUserObject()
    val component = userObject.line.columnElements[0]

    // A TreeTableTree cell counts as focused; otherwise the tree's focus is used, falling back to
    // hasFocus only when tree is null.
    val isFocused = if (tree is TreeTableTree)
      true
    else
      tree?.hasFocus() ?: hasFocus
    renderer.reset(component, RdCellSettings(true, isSelected, isFocused, false, highlight, row), tree, columnAlignments[0])
    renderer.resetCounter()
    return renderer
  }

  override fun getTableCellRendererComponent(table: JTable?, value: Any?, isSelected: Boolean, hasFocus: Boolean, row: Int, column: Int): Component {
    // Value must be a BeControl because the cast is unchecked, and column must index into
    // columnAlignments.
    renderer.reset(value as BeControl, RdCellSettings(true, isSelected, true, false, highlight, row, column), table, columnAlignments[column])
    renderer.resetCounter()

    return renderer
  }
}
