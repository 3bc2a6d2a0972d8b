/*
 * Shows a BeTreeGrid view model as a Swing tree, either as a flat list or as an indented tree. The
 * constructor sets borders and, in list mode, removes Enter from the UI input maps. It then binds
 * the model's progress and empty text for the given lifetime. Data requests answer NO_NEW_ACTION
 * with true and pass every other key to treeGetData with the model's control id. Tooltips come
 * first from the renderer component under the mouse, then from the tree itself.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.JBEmptyBorder
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.rd.ui.bindable.views.listControl.utils.getDeepestRendererComponentByEvent
import com.jetbrains.rd.ui.bindable.views.listControl.utils.pathToRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.util.idea.ui.bindToBeEmptyText

import java.awt.event.KeyEvent
import java.awt.event.MouseEvent

import javax.swing.JComponent
import javax.swing.KeyStroke
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultTreeModel

public class BeTree(
  lifetime: Lifetime,
  treeModel: DefaultTreeModel,
  public val showAsList: Boolean,
  private val viewModel: BeTreeGrid
) : Tree(treeModel), DataProvider {

  private val logger = Logger.getInstance(BeTree::class.java)

  init {
    if (showAsList) {
      border = JBEmptyBorder(0)

      // In list mode Enter must not be consumed by the tree's UI key bindings
      val enterKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)
      SwingUtilities.getUIInputMap(this, JComponent.WHEN_IN_FOCUSED_WINDOW)?.remove(enterKeyStroke)
      SwingUtilities.getUIInputMap(this, JComponent.WHEN_FOCUSED)?.remove(enterKeyStroke)
    }
    else {
      border = JBEmptyBorder(0, 4, 0, 0)
    }
    // The lambda copies each progress value that bindProgress delivers into isPaintBusy, which
    // drives the busy indicator.
    bindProgress(lifetime, viewModel.progress) { isPaintBusy = it }
    emptyText.bindToBeEmptyText(lifetime, viewModel.emptyText)
  }

  override fun getData(dataId: String): Any? {
    if (LangDataKeys.NO_NEW_ACTION.`is`(dataId)) {
      return true
    }
    else {
      return treeGetData(this, viewModel.controlId.value, dataId, logger)
    }
  }

  /**
   * Returning true lets the busy state set through isPaintBusy show as an icon.
   */
  override fun shouldShowBusyIconIfNeeded(): Boolean {
    return true
  }

  /**
   * Rebuilds the renderer component for the row under the mouse, finds its deepest child at the
   * event point within the row bounds, and returns the nearest tooltip on the way back up toward
   * the tree.
   */
  private fun getRendererComponentToolTip(event: MouseEvent): String? {
    val point = event.point
    val path = getPathForLocation(point.x, point.y) ?: return null

    val treeBounds = getPathBounds(path) ?: return null
    val row = getRowForPath(path)

    if (row == -1) return null

    val renderer = cellRenderer
    if (renderer != null) {
      val last = path.lastPathComponent
      // Passing the row's selection, expansion and leaf state makes the layout match what is
      // painted.
      val rolloverComponent = renderer.getTreeCellRendererComponent(
        this,
        last,
        isRowSelected(row),
        super.isExpanded(row),
        getModel()!!.isLeaf(last), row, true
      ) as? JComponent

      rolloverComponent ?: return null

      val deepestComponent = getDeepestRendererComponentByEvent(rolloverComponent, treeBounds, event) ?: return null

      val componentPathToRoot = deepestComponent.pathToRoot(this)

      // The nearest tooltip wins, so a child's tooltip hides one set on its enclosing panel.
      return componentPathToRoot.mapNotNull { (it as? JComponent)?.toolTipText }.firstOrNull()
    }
    return null
  }

  override fun getToolTipText(event: MouseEvent?): String? {
    if (event == null) {
      // Without an event there is no location to test, so the tree's own tooltip is returned.
      return getToolTipText()
    }
    getRendererComponentToolTip(event)?.let { return it }

    return toolTipText
  }
}
