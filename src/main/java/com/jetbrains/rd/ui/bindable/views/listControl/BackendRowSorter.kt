/*
 * Acts as a Swing RowSorter that never sorts on its own: row order arrives as view-to-model index
 * arrays from a reactive property, and the inverse array is rebuilt from each one. Sort-key
 * changes from setSortKeys or toggleSortOrder go out through fireSortKeysUpdate, and the resulting
 * order comes back later as a new mapping. While the model's row count differs from the mapping's
 * length, index conversion passes indices through unchanged.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.jetbrains.ide.model.uiautomation.OrderBy
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptPropertyView
import java.util.Collections
import javax.swing.RowSorter
import javax.swing.RowSorter.SortKey
import javax.swing.SortOrder
import javax.swing.table.TableModel

class BackendRowSorter(
  lifetime: Lifetime,
  private val tableModel: TableModel,
  private val columnToIsSortable: Array<Boolean>,
  viewToModelMapUpdates: IOptPropertyView<IntArray>,
  private val fireSortKeysUpdate: (Array<com.jetbrains.ide.model.uiautomation.SortKey>) -> Unit
) : RowSorter<TableModel>() {
  private var modelToViewMap: IntArray? = null
  private var viewToModelMap: IntArray? = null
  private var sortKeys: List<SortKey> = mutableListOf()

  init {
    viewToModelMapUpdates.advise(lifetime) {
      updateViewToModelMap(it)
    }
  }

  private fun updateViewToModelMap(newViewToModelMap: IntArray) {
    val viewToModelMapToRemove: IntArray? = viewToModelMap
    viewToModelMap = newViewToModelMap

    // Inverts the permutation, e.g. view-to-model [2,0,1] gives model-to-view [1,2,0]; any entry
    // outside 0 until size throws.
    val newModelToViewMap = IntArray(newViewToModelMap.size)
    newViewToModelMap.forEachIndexed { viewIndex, modelIndex ->
      newModelToViewMap[modelIndex] = viewIndex
    }
    modelToViewMap = newModelToViewMap

    // The previous view-to-model array goes with the event, so listeners can translate old view
    // indices such as the selection.
    fireRowSorterChanged(viewToModelMapToRemove)
  }

  override fun getModel() = tableModel

  override fun setSortKeys(newKeys: MutableList<out SortKey>?) {
    val oldSortKeys = sortKeys
    sortKeys = when {
      newKeys == null || newKeys.isEmpty() -> ArrayList()
      else -> {
        newKeys.forEach {
          // A column outside the columnToIsSortable range fails with IllegalArgumentException
          // before any state changes.
          require(it.column in 0 until getColumnCount())
        }
        Collections.unmodifiableList(ArrayList(newKeys))
      }
    }
    // List equality compares the keys in order, so setting identical keys fires no event and no
    // callback.
    if (sortKeys == oldSortKeys) return

    fireSortOrderChanged()
    fireSortKeysUpdate(sortKeys.map { it.toSortKey() }.toTypedArray())
  }

  private fun SortKey.toSortKey(): com.jetbrains.ide.model.uiautomation.SortKey {
    return com.jetbrains.ide.model.uiautomation.SortKey(column, sortOrder.toOrder())
  }

  private fun SortOrder.toOrder() = when (this) {
    SortOrder.ASCENDING -> OrderBy.ASC
    SortOrder.DESCENDING -> OrderBy.DESC
    SortOrder.UNSORTED -> OrderBy.UNSORTED
  }

  private fun getColumnCount() = columnToIsSortable.size

  private fun isSortable(column: Int) = columnToIsSortable[column]

  override fun convertRowIndexToView(index: Int) = getMappingSafe(index, modelToViewMap)

  override fun convertRowIndexToModel(index: Int) = getMappingSafe(index, viewToModelMap)

  private fun getMappingSafe(index: Int, map: IntArray?): Int {
    return when {
      // Without a usable mapping the index is passed through unchanged
      map == null || isUpdating(map) -> {
        if (index < 0 || index >= model.rowCount) throw IndexOutOfBoundsException()
        index
      }
      else -> map[index]
    }
  }

  private fun isUpdating(map: IntArray): Boolean {
    return model.rowCount != map.size
  }

  override fun getSortKeys() = sortKeys

  private fun SortKey.toggle() = when (sortOrder) {
    SortOrder.ASCENDING -> SortKey(column, SortOrder.DESCENDING)
    else -> SortKey(column, SortOrder.ASCENDING)
  }

  override fun toggleSortOrder(column: Int) {
    if (!isSortable(column)) return
    val keys = ArrayList(sortKeys)
    val index = keys.indexOfLast { it.column == column }
    // Example: with [(2,ASC),(0,DESC)], toggling column 0 removes it and puts (0,ASC) first,
    // giving [(0,ASC),(2,ASC)]; toggling the leading key flips ASC to DESC, and any other order to
    // ASC.
    when (index) {
      -1 -> keys.add(0, SortKey(column, SortOrder.ASCENDING))
      0 -> keys[0] = keys[0].toggle()
      else -> {
        keys.removeAt(index)
        keys.add(0, SortKey(column, SortOrder.ASCENDING))
      }
    }
    // At most three keys are kept, so the oldest extra keys are dropped.
    val trimmedKeys: MutableList<SortKey> =
      if (keys.size > getMaxSortKeys()) keys.subList(0, getMaxSortKeys()) else keys
    setSortKeys(trimmedKeys)
  }

  private fun getMaxSortKeys(): Int = 3

  /**
   * There is no filtering, so view and model always have the same number of rows.
   */
  override fun getViewRowCount() = modelRowCount

  override fun getModelRowCount() = model.rowCount

  /**
   * Structure and row-content changes leave the order alone until the next mapping arrives.
   */
  override fun modelStructureChanged() {}

  override fun allRowsChanged() {}

  override fun rowsInserted(firstRow: Int, endRow: Int) {
    // Inserted model indices are appended to the end of the view order.
    val localViewToModelMap: IntArray = viewToModelMap ?: return
    localViewToModelMap.toMutableList().apply {
      for (i in firstRow..endRow) {
        add(i)
      }
    }.toIntArray().also { newViewToModelMap ->
      updateViewToModelMap(newViewToModelMap)
    }
  }

  override fun rowsDeleted(firstRow: Int, endRow: Int) {
    val localModelToViewMap = modelToViewMap ?: return
    localModelToViewMap.toMutableList().apply {
      viewToModelMap?.toMutableList()?.let { newViewToModelMap ->
        val count = endRow - firstRow + 1
        // Drop the view rows that the trailing model rows were shown at
        for (i in 0 until count) {
          // Each pass takes the last model row's view position and removes that model index, e.g.
          // view-to-model [2,0,1] with one row deleted becomes [0,1].
          newViewToModelMap.remove(viewToModelMap!![removeLast()])
        }
        updateViewToModelMap(newViewToModelMap.toIntArray())
      }
    }
  }

  override fun rowsUpdated(firstRow: Int, endRow: Int) {}

  override fun rowsUpdated(firstRow: Int, endRow: Int, column: Int) {}
}
