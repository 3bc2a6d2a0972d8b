/*
 * Checks BackendRowSorter, which takes its view-to-model row order from an OptProperty the backend
 * fills and reports sort-key changes through a callback instead of reordering rows itself. Each
 * test gets a fresh 3-row, 5-column model, an empty map property and keysSent, which records every
 * key list the callback receives. Asserting on keysSent therefore checks both what was sent and
 * how often.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.jetbrains.ide.model.uiautomation.OrderBy
import com.jetbrains.ide.model.uiautomation.SortKey
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.OptProperty
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import javax.swing.RowSorter
import javax.swing.SortOrder
import javax.swing.table.DefaultTableModel

class BackendRowSorterTest {
  private val model = DefaultTableModel(3, 5)
  private val viewToModel = OptProperty<IntArray>()
  private val keysSent = ArrayList<List<SortKey>>()
  /**
   * The fifth flag is false, and the toggling test shows that toggling column 4 sends no keys.
   */
  private val sorter = BackendRowSorter(Lifetime.Eternal, model, arrayOf(true, true, true, true, false), viewToModel) {
    keysSent.add(it.toList())
  }

  /**
   * Reads the whole view order back through convertRowIndexToModel, so it also shows the
   * pass-through order when the map is not used.
   */
  private fun viewToModelMap() = (0 until sorter.viewRowCount).map(sorter::convertRowIndexToModel)

  @Test
  fun `converts rows through the backend's map`() {
    viewToModel.set(intArrayOf(2, 0, 1))
    assertEquals(listOf(2, 0, 1), viewToModelMap())
    // convertRowIndexToView inverts the map: in [2, 0, 1] model row 0 sits at view 1, row 1 at
    // view 2 and row 2 at view 0.
    assertEquals(listOf(1, 2, 0), (0..2).map(sorter::convertRowIndexToView))
  }

  @Test
  fun `passes rows through while the map does not fit the model`() {
    // With no map set, view and model rows are the same, yet index 3 is past the three rows and
    // throws instead of passing through.
    assertEquals(listOf(0, 1, 2), viewToModelMap())
    assertThrows<IndexOutOfBoundsException> { sorter.convertRowIndexToView(3) }
    // Two entries do not match three model rows, so the map is ignored and row 2 maps to itself.
    viewToModel.set(intArrayOf(1, 0))
    assertEquals(2, sorter.convertRowIndexToView(2))
    // Negative indexes still throw while rows pass through.
    assertThrows<IndexOutOfBoundsException> { sorter.convertRowIndexToModel(-1) }
  }

  @Test
  fun `toggling adds, flips and moves a column to the front, keeping three keys`() {
    // Traced: column 0 is added ascending, flipped to descending, pushed back by column 1, then
    // moved to the front as ascending; column 4 sends nothing; column 3 pushes column 1 out, since
    // at most three keys are kept.
    sorter.toggleSortOrder(0)
    sorter.toggleSortOrder(0)
    sorter.toggleSortOrder(1)
    sorter.toggleSortOrder(0)
    sorter.toggleSortOrder(4)
    sorter.toggleSortOrder(2)
    sorter.toggleSortOrder(3)
    assertEquals(listOf(
      listOf(SortKey(0, OrderBy.ASC)),
      listOf(SortKey(0, OrderBy.DESC)),
      listOf(SortKey(1, OrderBy.ASC), SortKey(0, OrderBy.DESC)),
      listOf(SortKey(0, OrderBy.ASC), SortKey(1, OrderBy.ASC)),
      listOf(SortKey(2, OrderBy.ASC), SortKey(0, OrderBy.ASC), SortKey(1, OrderBy.ASC)),
      listOf(SortKey(3, OrderBy.ASC), SortKey(2, OrderBy.ASC), SortKey(0, OrderBy.ASC)),
    ), keysSent)
    assertEquals(listOf(3, 2, 0), sorter.sortKeys.map { it.column })
  }

  @Test
  fun `sort keys are checked and only changes are sent`() {
    // Column 5 is past the five model columns, so the key is rejected and nothing is sent.
    assertThrows<IllegalArgumentException> { sorter.setSortKeys(mutableListOf(RowSorter.SortKey(5, SortOrder.ASCENDING))) }
    // Null while no keys are set is no change and sends nothing.
    sorter.setSortKeys(null)
    sorter.setSortKeys(mutableListOf(RowSorter.SortKey(4, SortOrder.UNSORTED)))
    // Repeating the same keys sends nothing, so keysSent holds a single list.
    sorter.setSortKeys(mutableListOf(RowSorter.SortKey(4, SortOrder.UNSORTED)))
    assertEquals(listOf(listOf(SortKey(4, OrderBy.UNSORTED))), keysSent)
  }

  @Test
  fun `inserted rows are appended and deleted rows leave the view`() {
    viewToModel.set(intArrayOf(2, 1, 0))
    model.addRow(arrayOfNulls(5))
    // The map still has three entries, so the new model row 3 is appended at the end of the view.
    sorter.rowsInserted(3, 3)
    assertEquals(listOf(2, 1, 0, 3), viewToModelMap())
    model.removeRow(3)
    sorter.rowsDeleted(3, 3)
    assertEquals(listOf(2, 1, 0), viewToModelMap())
    model.removeRow(2)
    model.removeRow(1)
    // The range is inclusive: 1..2 removes model rows 1 and 2, leaving only row 0.
    sorter.rowsDeleted(1, 2)
    assertEquals(listOf(0), viewToModelMap())
  }
}
