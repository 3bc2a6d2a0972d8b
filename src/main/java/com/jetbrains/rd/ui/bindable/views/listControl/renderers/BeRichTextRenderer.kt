/*
 * Renders rich text controls the way labels are rendered: a reused SimpleColoredComponent per
 * cell, filled by BeLabelRenderer.resetLabel. The one difference is that rich text may have no
 * value, which becomes an empty string before the call.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleColoredComponent
import com.jetbrains.ide.model.uiautomation.BeLabelSettings
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.IconModel
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.utils.BeComponents
import com.jetbrains.rd.ui.icons.RdIconHost
import javax.swing.JComponent

class BeRichTextRenderer(private val project: Project) : RdMultiRenderer<SimpleColoredComponent, BeRichText>() {
  /**
   * Rich text never holds an editor, so RdRendererCache reports it as not editable.
   */
  override fun containsEditor(model: BeRichText) = false

  override fun getNewInstance(isEditor: Boolean, model: BeRichText) = BeComponents.getNewSCCInstance(false)

  override fun reset(component: JComponent?, value: BeRichText, settings: RdCellSettings) = getElement(settings.isEditor, value).also {
    // valueOrNull yields null when the optional text has no value, and resetRichText turns that
    // into empty text.
    resetRichText(it, value.text.valueOrNull, value.icon.value, settings, RdIconHost.getInstance(project), value.settings, value.tooltip.value)
  }

  companion object {
    /** Rich text without a value yet shows as empty. */
    fun resetRichText(control: SimpleColoredComponent, text: String?, icon: IconModel?, settings: RdCellSettings,
                      iconHost: RdIconHost, labelSettings: BeLabelSettings?, tooltip: String?) =
      BeLabelRenderer.resetLabel(control, text ?: "", icon, settings, iconHost, labelSettings, tooltip)
  }
}
