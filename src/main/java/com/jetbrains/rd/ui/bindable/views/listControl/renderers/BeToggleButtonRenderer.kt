/*
 * Builds each toggle button cell as a MigLayout grid panel that holds a new check box and the
 * content rendered through a nested renderer cache. The panel takes its opacity and background
 * from the rendered content. It stores the toggle model under DATA_KEY, so code holding the
 * component can get the control back.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeToggleButton
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.utils.RdRendererCache
import com.jetbrains.rd.ui.bindable.views.utils.BeComponents
import javax.swing.JCheckBox
import javax.swing.JComponent

/** A toggle button: a check box that shows whether it is checked, beside its content drawn by the content's renderer. */
class BeToggleButtonRenderer(val project: Project) : RdMultiRenderer<JComponent, BeToggleButton>() {
  /**
   * This cache is separate from any outer one, which is why resetCounter below must reset it as
   * well, or content components would not be reused in the next pass.
   */
  private val myCache = RdRendererCache(project)

  override fun containsEditor(model: BeToggleButton) = false

  override fun getNewInstance(isEditor: Boolean, model: BeToggleButton): JComponent = BeComponents.getNewGridInstance()

  override fun reset(component: JComponent?, value: BeToggleButton, settings: RdCellSettings): JComponent {
    val element = getElement(settings.isEditor, value)
    // Pooled panels keep the previous cell's children, so they are removed before adding new ones.
    element.removeAll()
    val renderedComponent = myCache.getComponent(value.content, component, settings)
    // The check box is made anew at each reset and is not opaque, so the panel's background shows
    // through it.
    element.add(JCheckBox().apply { isSelected = value.isChecked.value; isEnabled = value.enabled.value; isOpaque = false })
    // The MigLayout "grow" constraint lets the content fill the space left beside the check box.
    element.add(renderedComponent, "grow")
    element.isOpaque = renderedComponent.isOpaque
    element.background = renderedComponent.background
    element.putClientProperty(DATA_KEY, value)
    return element
  }

  override fun resetCounter() {
    super.resetCounter()
    myCache.resetCounter()
  }
}
