package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.treeStructure.Tree
import com.intellij.ui.treeStructure.treetable.TreeTable
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import java.awt.Point
import javax.swing.JComponent
import javax.swing.tree.DefaultMutableTreeNode

/** The data id under which a tree grid gives its control id. */
const val CONTROL_ID_DATA_KEY = "BeControlId"

/** What a node of a tree grid holds: the grid line it shows. */
data class TreeGridUserObject(val line: BeTreeGridLine)

fun DefaultMutableTreeNode.treeGridUserObject() = userObject as TreeGridUserObject

fun bindProgress(lifetime: Lifetime, progress: IPropertyView<Boolean>, setBusy: (Boolean) -> Unit) = progress.advise(lifetime, setBusy)

fun treeGetData(component: JComponent, controlId: String, dataId: String, logger: Logger): Any? {
  if (dataId == CONTROL_ID_DATA_KEY) return controlId
  logger.debug("${component.javaClass.simpleName} $controlId has no data for $dataId")
  return null
}

fun Tree.nodeAtPoint(point: Point): Any? = getPathForLocation(point.x, point.y)?.lastPathComponent

fun TreeTable.nodeAtPoint(point: Point): Any? = tree.getPathForRow(rowAtPoint(point))?.lastPathComponent
