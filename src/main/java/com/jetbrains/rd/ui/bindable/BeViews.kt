package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.BeControlsRenderer
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

/** A live view of this control: it is rendered as an editor, and is rendered again while [lifetime] lasts whenever it is enabled or disabled. */
fun BeControl.getView(lifetime: Lifetime, project: Project): JComponent {
  val view = BeControlsRenderer(project, true)
  enabled.advise(lifetime) { isEnabled ->
    view.reset(this, RdCellSettings(isEnabled, false, false, true), null, BeAlignment.Left)
    view.resetCounter()
  }
  return view
}
