/*
 * Helpers for rendering cells of controls. getDeepestRendererComponentByEvent lays a detached
 * renderer component out at a cell's size, so that a mouse point can be mapped onto the child
 * under it. BeGridUI picks table colors from UIManager by selection and focus. RdRendererCache
 * creates one RdMultiRenderer per control class when first needed. It passes resetCounter on to
 * all of them, so each rendering pass reuses their components from the start.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.utils

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.BeToggleButton
import com.jetbrains.rd.platform.util.TreeTraverse
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.BeButtonRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.BeLabelRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.BeRichTextRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.BeStyleRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.BeToggleButtonRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.RdMultiRenderer
import java.awt.Color
import java.awt.Component
import java.awt.Container
import java.awt.Rectangle
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.SwingUtilities
import javax.swing.UIManager

/**
 * Lays [rendererComponent] out in [bounds], the cell's bounds in this component, and returns the deepest
 * component under the [event]'s point.
 */
fun JComponent.getDeepestRendererComponentByEvent(rendererComponent: Component, bounds: Rectangle, event: MouseEvent): JComponent? {
  // Renderer components are not part of the live hierarchy, so they are placed at the origin with
  // the cell's size. The point is later shifted by the cell's position to match.
  rendererComponent.setBounds(0, 0, bounds.width, bounds.height)
  // Swing never lays out a detached renderer, so every container in the subtree is laid out here.
  // Depth first visits a parent before its children, so each child has bounds before it lays out
  // its own.
  TreeTraverse.thisAndDescendantsDfs(rendererComponent) { (it as? Container)?.components?.asSequence() ?: emptySequence() }
    .forEach { it.doLayout() }
  // Moves the event's point from the component that got it into this component's coordinates.
  val point = SwingUtilities.convertPoint(event.component, event.point, this)
  // Example: a cell at (100, 40), sized 80 by 20, and a click at (130, 45) give (30, 5) inside the
  // renderer. The result is null when nothing is there or the deepest component is not a
  // JComponent.
  return SwingUtilities.getDeepestComponentAt(rendererComponent, point.x - bounds.x, point.y - bounds.y) as? JComponent
}

/** This component and its parents up to [root], or to the top when [root] is not among them. */
fun Component.pathToRoot(root: Component): Sequence<Component> = TreeTraverse.pathToRoot(this) { if (it === root) null else it.parent }

object BeGridUI {
  /**
   * An unselected cell uses the table background. A selected, focused cell uses the selection
   * background. A selected cell without focus uses a brighter form of it.
   */
  fun getBackground(isSelected: Boolean, hasFocus: Boolean): Color = when {
    !isSelected -> UIManager.getColor("Table.background")
    hasFocus -> UIManager.getColor("Table.selectionBackground")
    else -> UIManager.getColor("Table.selectionBackground").brighter()
  }

  /**
   * Only a selected, focused cell switches to the selection foreground; a selected cell without
   * focus keeps the normal one.
   */
  fun getForeground(isSelected: Boolean, hasFocus: Boolean): Color =
    UIManager.getColor(if (isSelected && hasFocus) "Table.selectionForeground" else "Table.foreground")
}

/** One renderer per kind of control, each handing out its components anew after [resetCounter]. */
class RdRendererCache(private val project: Project) {
  /**
   * Keyed by the exact runtime class, so each class gets its own renderer, even one that extends
   * another.
   */
  private val renderers = HashMap<Class<*>, RdMultiRenderer<*, *>>()

  @Suppress("UNCHECKED_CAST")
  fun getByKey(model: BeControl, project: Project): RdMultiRenderer<JComponent, BeControl>? {
    val renderer = renderers[model.javaClass] ?: when (model) {
      is BeLabel -> BeLabelRenderer(project)
      is BeRichText -> BeRichTextRenderer(project)
      is BeButton -> BeButtonRenderer(project)
      is BeStyleControl -> BeStyleRenderer(project)
      is BeToggleButton -> BeToggleButtonRenderer(project)
      else -> return null
    }.also { renderers[model.javaClass] = it }
    // The map holds renderers of varying types. The cast lets callers pass any BeControl, and the
    // entry was created for this model's class.
    return renderer as RdMultiRenderer<JComponent, BeControl>
  }

  /** The control rendered by its kind's renderer; a control that no renderer handles takes up an empty space. */
  fun getComponent(model: BeControl, component: JComponent?, settings: RdCellSettings): JComponent =
    getByKey(model, project)?.reset(component, model, settings) ?: JPanel().apply { isOpaque = false }

  /**
   * A control counts as editable when its renderer is editable in general or the model contains an
   * editor. Kinds with no renderer are never editable.
   */
  fun isEditable(model: BeControl): Boolean = getByKey(model, project)?.let { it.isEditable || it.containsEditor(model) } ?: false

  /**
   * Resets every renderer created so far; kinds not yet seen have nothing to reset.
   */
  fun resetCounter() = renderers.values.forEach { it.resetCounter() }
}
