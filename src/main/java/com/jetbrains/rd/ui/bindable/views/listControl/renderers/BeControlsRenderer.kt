/*
 * Renders any control into one reused panel. Each reset clears the panel, gets the control's
 * component from a renderer cache and docks it west, center or east by alignment. The panel itself
 * is returned, so callers keep a single component. resetCounter must open each rendering pass so
 * that the cache's renderers hand out their components from the start.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.utils.BeGridUI
import com.jetbrains.rd.ui.bindable.views.listControl.utils.RdRendererCache
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTree

/** A cell that shows any control through the renderer of its kind, placed by the column's alignment. */
class BeControlsRenderer(project: Project, private val backgroundIsVisible: Boolean, private val tree: JTree? = null) : JPanel(BorderLayout()) {
  private val cache = RdRendererCache(project)

  fun reset(model: BeControl, settings: RdCellSettings, parent: JComponent?, alignment: BeAlignment): JComponent {
    // The panel is reused from cell to cell, so the previous cell's component has to go first.
    removeAll()
    // An explicit parent wins; otherwise the tree given at construction is used, which may be
    // null.
    val component = cache.getComponent(model, parent ?: tree, settings)
    add(component, when (alignment) {
      BeAlignment.Left -> BorderLayout.WEST
      BeAlignment.Center -> BorderLayout.CENTER
      BeAlignment.Right -> BorderLayout.EAST
    })
    // The panel is opaque when backgrounds are shown or the cell is selected, so a selected cell
    // always paints its selection color.
    isOpaque = backgroundIsVisible || settings.isSelected
    background = BeGridUI.getBackground(settings.isSelected, settings.hasFocus)
    return this
  }

  fun resetCounter() = cache.resetCounter()

  fun isCellEditable(model: BeControl?) = model != null && cache.isEditable(model)
}
