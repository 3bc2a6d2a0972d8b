/*
 * Renders label controls into SimpleColoredComponents that come from RdMultiRenderer's getElement:
 * renderer cells reuse components within a pass, and editors get new ones. reset fills the
 * component through resetLabel. BeRichTextRenderer calls the same function, so labels and rich
 * text look the same.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleColoredComponent
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeLabelSettings
import com.jetbrains.ide.model.uiautomation.IconModel
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.utils.BeGridUI
import com.jetbrains.rd.ui.bindable.views.utils.BeComponents
import com.jetbrains.rd.ui.bindable.views.utils.labelText
import com.jetbrains.rd.ui.icons.RdIconHost
import java.awt.Font
import javax.swing.JComponent

class BeLabelRenderer(private val project: Project) : RdMultiRenderer<SimpleColoredComponent, BeLabel>() {
  /**
   * A label never holds an editor, so RdRendererCache reports labels as not editable.
   */
  override fun containsEditor(model: BeLabel) = false

  override fun getNewInstance(isEditor: Boolean, model: BeLabel) = BeComponents.getNewSCCInstance(false)

  override fun reset(component: JComponent?, value: BeLabel, settings: RdCellSettings) = getElement(settings.isEditor, value).also {
    resetLabel(it, value.labelText, value.icon.value, settings, RdIconHost.getInstance(project), value.settings, value.tooltip.value)
  }

  companion object {
    fun resetLabel(control: SimpleColoredComponent, text: String, icon: IconModel?, settings: RdCellSettings,
                   iconHost: RdIconHost, labelSettings: BeLabelSettings?, tooltip: String?) {
      // The component is reused across cells, and append adds fragments, so without clear() each
      // cell would add its text after the last one.
      control.clear()
      control.append(text)
      control.icon = iconHost.toIcon(icon)
      // Font.PLAIN is 0, BOLD is 1 and ITALIC is 2. Both flags give style 3 (bold italic); neither
      // gives 0 (plain).
      val bold = if (labelSettings?.bold == true) Font.BOLD else 0
      control.font = control.font.deriveFont(bold or if (labelSettings?.italic == true) Font.ITALIC else 0)
      control.toolTipText = tooltip
      control.isEnabled = settings.isEnabled
      // The component paints the background set below only when highlighting applies; otherwise
      // its parent's background shows.
      control.isOpaque = settings.applyHighlighting
      control.background = BeGridUI.getBackground(settings.isSelected, settings.hasFocus)
      control.foreground = BeGridUI.getForeground(settings.isSelected, settings.hasFocus)
    }
  }
}
