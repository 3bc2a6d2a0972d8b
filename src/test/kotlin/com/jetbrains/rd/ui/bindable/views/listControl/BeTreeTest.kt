/*
 * Exercises BeTree, a JTree bound to a BeTreeGrid: its border in list or tree mode, busy state and
 * empty text taken from the grid, the data it gives by id, tooltips from the cell under the mouse,
 * and double clicks handled by DoubleClickNavigationListener. The fixture hides the root, so the
 * leaf is row 0 and the branch row 1, each holding a one-label line. Mouse events are built two
 * pixels inside a row's bounds so they hit that row's cell.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.DoubleClickBehavior
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.RdCellRenderer
import com.jetbrains.rd.util.lifetime.Lifetime
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Insets
import java.awt.event.MouseEvent
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

class BeTreeTest {
  private val grid = BeTreeGrid()
  private val root = DefaultMutableTreeNode()
  private val leaf = node("leaf")
  private val branch = node("branch").apply { add(node("child")) }
  /**
   * False selects tree mode; the border test passes true for list mode.
   */
  private val tree = BeTree(Lifetime.Eternal, DefaultTreeModel(root.apply { add(leaf); add(branch) }), false, grid).apply {
    isRootVisible = false
    // The tooltip test depends on this renderer, since the tooltip is taken from the rendered row.
    cellRenderer = RdCellRenderer(object : Project {}, columnAlignments = listOf(BeAlignment.Left))
  }

  /**
   * Wraps a one-label BeTreeGridLine in TreeGridUserObject, the user object every node in this
   * fixture carries.
   */
  private fun node(text: String) = DefaultMutableTreeNode(TreeGridUserObject(BeTreeGridLine(listOf(label(text)))))

  private fun line(node: DefaultMutableTreeNode) = node.treeGridUserObject().line

  /**
   * The two-pixel offset keeps the point inside the row's cell rather than on its edge.
   */
  private fun mouseEventAt(row: Int, id: Int, clickCount: Int = 0): MouseEvent {
    val bounds = tree.getRowBounds(row)
    return MouseEvent(tree, id, 0, 0, bounds.x + 2, bounds.y + 2, clickCount, false)
  }

  /**
   * Installs a new listener on every call, so in the branch test the second double click reaches
   * both the DEFAULT_IDE and the NAVIGATE listener; fired still ends at 1 because the first one
   * ignores branches.
   */
  private fun doubleClick(behavior: DoubleClickBehavior, row: Int, navigateOverride: ((MouseEvent) -> Unit)? = null): MouseEvent {
    DoubleClickNavigationListener(behavior, navigateOverride).installOn(tree)
    return mouseEventAt(row, MouseEvent.MOUSE_CLICKED, 2).also { tree.dispatchEvent(it) }
  }

  @Test
  fun `border depends on list or tree mode`() {
    val list = BeTree(Lifetime.Eternal, DefaultTreeModel(DefaultMutableTreeNode()), true, BeTreeGrid())
    // List mode has no inset; tree mode has a 4-pixel left inset.
    assertEquals(Insets(0, 0, 0, 0), list.border.getBorderInsets(list))
    assertEquals(Insets(0, 4, 0, 0), tree.border.getBorderInsets(tree))
  }

  @Test
  fun `busy state and empty text follow the grid`() {
    grid.progress.value = true
    grid.emptyText.value = "Nothing here"
    // Both values are set after the tree was built, so the tree follows the grid's properties
    // rather than reading them once.
    assertTrue(tree.isPaintBusy)
    assertEquals("Nothing here", tree.emptyText.text)
  }

  @Test
  fun `data for no-new-action, the control id and other ids`() {
    grid.controlId.value = "grid"
    // The control id comes from grid.controlId, and an id the tree does not know gives null.
    assertEquals(true, tree.getData(LangDataKeys.NO_NEW_ACTION.name))
    assertEquals("grid", tree.getData(CONTROL_ID_DATA_KEY))
    assertNull(tree.getData("other"))
  }

  @Test
  fun `tooltip is taken from the rendered row`() {
    line(leaf).columnElements[0].tooltip.value = "leaf tip"
    tree.toolTipText = "tree tip"
    // Over row 0 the label's own tooltip wins over the tree's.
    assertEquals("leaf tip", tree.getToolTipText(mouseEventAt(0, MouseEvent.MOUSE_MOVED)))
    // y = 500 lies below both rows, so no cell is hit and the tree's own tooltip is used.
    assertEquals("tree tip", tree.getToolTipText(MouseEvent(tree, MouseEvent.MOUSE_MOVED, 0, 0, 1, 500, 0, false)))
  }

  @Test
  fun `double click on a leaf fires its line`() {
    var fired = 0
    line(leaf).signal.advise(Lifetime.Eternal) { fired++ }
    // A double click that fires a leaf's line is consumed.
    assertTrue(doubleClick(DoubleClickBehavior.DEFAULT_IDE, 0).isConsumed)
    assertEquals(1, fired)
  }

  @Test
  fun `double click on a node with children is left to the tree under the IDE's behaviour`() {
    var fired = 0
    line(branch).signal.advise(Lifetime.Eternal) { fired++ }
    // Under DEFAULT_IDE a node with children is neither consumed nor fired, leaving the click to
    // the tree; under NAVIGATE the same click fires its line.
    assertFalse(doubleClick(DoubleClickBehavior.DEFAULT_IDE, 1).isConsumed)
    assertEquals(0, fired)
    doubleClick(DoubleClickBehavior.NAVIGATE, 1)
    assertEquals(1, fired)
  }

  @Test
  fun `navigate override wins over the line`() {
    var fired = 0
    var overridden = 0
    line(leaf).signal.advise(Lifetime.Eternal) { fired++ }
    // With an override given, it receives the event and the line's signal stays silent.
    doubleClick(DoubleClickBehavior.DEFAULT_IDE, 0) { overridden++ }
    assertEquals(0, fired)
    assertEquals(1, overridden)
  }
}
