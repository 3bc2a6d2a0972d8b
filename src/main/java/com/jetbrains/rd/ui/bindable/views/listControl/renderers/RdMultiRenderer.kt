package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

/** The client property under which a rendered component keeps its control. */
const val DATA_KEY = "BeControl"

/**
 * Renders one kind of control. A rendering pass takes a component per control from [getElement]: renderer
 * components are reused from earlier passes once [resetCounter] starts a new one, editors are always new.
 */
abstract class RdMultiRenderer<C : JComponent, M : BeControl> {
  private val rendererInstances = ArrayList<C>()
  private var counter = 0

  open val isEditable: Boolean get() = false

  abstract fun containsEditor(model: M): Boolean

  abstract fun getNewInstance(isEditor: Boolean, model: M): C

  abstract fun reset(component: JComponent?, value: M, settings: RdCellSettings): C

  /** Calls [update] while [lifetime] lasts whenever [element] needs to be rendered again; plain renderers draw all from the model at each reset. */
  open fun addUpdate(element: M, lifetime: Lifetime, update: () -> Unit) {}

  fun getElement(isEditor: Boolean, model: M): C {
    if (isEditor) return getNewInstance(true, model)
    if (counter == rendererInstances.size) rendererInstances.add(getNewInstance(false, model))
    return rendererInstances[counter++]
  }

  open fun resetCounter() {
    counter = 0
  }
}
