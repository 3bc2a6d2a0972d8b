/*
 * Renders a BeStyleControl by wrapping the component that the renderer cache produces for its
 * content in a panel that adds margin, background, tooltip and optional translucency.
 * getNewInstance picks the panel type from the opacity. reset then clears that panel and fills it
 * with the content's component on every call. The cache is shared by the editability check, update
 * subscriptions and counter resets.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.rd.platform.colors.toColor
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.utils.BeGridUI
import com.jetbrains.rd.ui.bindable.views.listControl.utils.RdRendererCache
import com.jetbrains.rd.ui.bindable.views.utils.BeComponents
import com.jetbrains.rd.ui.bindable.views.utils.marginToBorder
import com.jetbrains.rd.util.lifetime.Lifetime
import com.intellij.openapi.ui.GraphicsConfig
import java.awt.AlphaComposite
import java.awt.Graphics
import java.awt.Graphics2D
import javax.swing.JComponent
import javax.swing.JPanel

class BeStyleRenderer(val project: Project) : RdMultiRenderer<JComponent, BeStyleControl>() {
  private val myCache = RdRendererCache(project)

  override val isEditable: Boolean get() = false
  /**
   * Whether an editor exists depends only on the wrapped content, as decided by the cache.
   */
  override fun containsEditor(model: BeStyleControl): Boolean = myCache.isEditable(model.content)
  override fun getNewInstance(isEditor: Boolean, model: BeStyleControl): JComponent {
    val opacity = model.opacity.value?.opacity
    // Opacity 0.5 gives the translucent panel; null, 0 or 1 gives a plain non-opaque grid.
    return if (opacity != null && opacity > 0f && opacity < 1f) {
      object : JPanel(BeComponents.getMigLayout()) {
        override fun paint(g: Graphics) {
          if (opacity == 1f || opacity == 0f) super.paint(g)
          else {
            // Children are painted translucently with the requested opacity
            val config = GraphicsConfig(g)
            val graphics2D = g as Graphics2D
            graphics2D.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity)
            // Only the children are painted, so the panel's own background and border are not
            // drawn here.
            super.paintChildren(graphics2D)
            config.restore()
          }
        }
      }
    } else BeComponents.getNewGridInstance().apply { isOpaque = false }
  }

  override fun addUpdate(element: BeStyleControl, lifetime: Lifetime, update: () -> Unit) {
    // If the cache has no renderer for the content, no update is registered.
    val renderer = myCache.getByKey(element.content, project) ?: return
    renderer.addUpdate(element.content, lifetime, update)
  }

  override fun reset(component: JComponent?, value: BeStyleControl, settings: RdCellSettings): JComponent {
    val element = getElement(settings.isEditor, value)
    // The same panel is reused across calls, so earlier children must be removed before adding the
    // new one.
    element.removeAll()
    val renderedComponent = myCache.getComponent(value.content, component, settings)
    val marginModifier = value.margin.value
    element.border = if (marginModifier != null) marginToBorder(marginModifier.margin) else JBUI.Borders.empty()
    element.isOpaque = renderedComponent.isOpaque
    if (element.isOpaque) element.background = renderedComponent.background

    // An explicit background overrides the copied one: selected cells use the grid's selection
    // background, and the inner component is made transparent so the panel's color shows through.
    value.backgroundColor.value?.let {
      element.background = if (settings.isSelected) {
        BeGridUI.getBackground(true, true)
      } else it.color.toColor()
      renderedComponent.isOpaque = false
      element.isOpaque = true
    }
    renderedComponent.toolTipText = value.tooltip.value
    // The "grow" constraint stretches the content to fill the panel.
    element.add(renderedComponent, "grow")
    return element
  }

  override fun resetCounter() {
    super.resetCounter()
    // The cache's counter is reset together with this renderer's.
    myCache.resetCounter()
  }
}
