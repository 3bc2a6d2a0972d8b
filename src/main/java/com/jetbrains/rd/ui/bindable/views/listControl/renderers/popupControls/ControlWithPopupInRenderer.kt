/*
 * A Swing panel for list cell renderers that shows one control and, in editor mode, opens a list
 * popup of controls below itself when pressed. `init` sets the enabled state and tooltip, fills
 * the popup list and adds the press listener. `setValue` rebuilds the visible component from the
 * cache and attaches the same press logic to it. `createAndShowPopup` toggles the popup, and the
 * `popup` field and `myClickCount` are shared between them. Subclasses must assign
 * `mySetItemChosen` before an item can be chosen.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers.popupControls

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.JBList
import com.jetbrains.ide.model.uiautomation.BeAbstractButton
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeToggleButton
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.RdCellRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.utils.RdRendererCache
import net.miginfocom.swing.MigLayout
import java.awt.Dimension
import java.awt.Point
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JPanel

open class ControlWithPopupInRenderer(project: Project, migLayout: MigLayout, private val container : BeControl) :
  JPanel(migLayout) {
  /**
   * Non-null only while a popup is open; the `onClosed` listener clears it, so the next press
   * builds a fresh popup.
   */
  private var popup: JBPopup? = null
  protected val myList = JBList<Any>()
  /**
   * Runs after every choice; being lateinit, it throws if a subclass never assigns it.
   */
  protected lateinit var mySetItemChosen: () -> Unit
  private val myCache = RdRendererCache(project)
  private val myCellRenderer = RdCellRenderer(project, false, arrayListOf(BeAlignment.Left))
  /**
   * Shared by every press listener: presses 1, 3, 5 call `createAndShowPopup`, while 2, 4 are
   * ignored; a chosen item resets it to 0.
   */
  private var myClickCount = 0

  protected fun init(model: BeControl, editor: Boolean, clickCount: Int, values: List<BeControl>?) {
    isEnabled = model.enabled.value
    toolTipText = model.tooltip.value
    // Non-editor or disabled cells keep only the enabled state and tooltip, with no listener.
    if (!editor || !isEnabled)
      return
    if (container.visible.valueOrNull != ControlVisibility.Visible)
      return
    initPopup(values)
    addMouseListener(object : MouseAdapter() {
      override fun mousePressed(e: MouseEvent?) {
        myClickCount++
        // only every other click opens the popup
        if (myClickCount % 2 == 0)
          return
        createAndShowPopup(this@ControlWithPopupInRenderer)
      }
    })
  }

  private fun initPopup(list: List<BeControl>?) {
    // A null list leaves the current list model unchanged.
    if (list == null)
      return
    val controls = list.toTypedArray()
    myList.model = JBList.createDefaultListModel(*controls)
    myCache.resetCounter()
    myList.cellRenderer = myCellRenderer
  }

  protected open fun setValue(value: BeControl, settings: RdCellSettings) {
    removeAll()
    val enabled = value.enabled.value
    val component = myCache.getComponent(value, null, settings)
    myCache.resetCounter()
    // The popup needs editor mode, an enabled value and a container whose visibility is exactly
    // `Visible`; null visibility also fails this check.
    if (settings.isEditor && enabled && container.visible.valueOrNull == ControlVisibility.Visible) {
      val mouseAdapter = object : MouseAdapter() {
        override fun mousePressed(e: MouseEvent?) {
          myClickCount++
          // only every other click opens the popup
          if (myClickCount % 2 == 0)
            return
          createAndShowPopup(this@ControlWithPopupInRenderer)
        }
      }

      // For a panel, each direct child gets the listener instead of the panel itself.
      if (component is JPanel)
        component.components.forEach { it.addMouseListener(mouseAdapter) }
      else
        component.addMouseListener(mouseAdapter)
    }
    add(component, "")
  }

  protected fun createAndShowPopup(controlWithPopupInRenderer: ControlWithPopupInRenderer) {
    if (!isEnabled)
      return
    // Calling this while the popup is open closes it instead of opening another.
    if (popup != null) {
      popup!!.cancel()
      popup = null
      return
    }

    popup = JBPopupFactory.getInstance().createListPopupBuilder(myList)
      .setItemChoosenCallback {
        // With no selection (index -1) no control acts, but `mySetItemChosen` still runs.
        if (myList.selectedIndex >= 0) {
          val control = myList.model.getElementAt(myList.selectedIndex) as BeControl
          // Only buttons react: `BeButton` fires its click and `BeToggleButton` flips its checked
          // state.
          if (control is BeAbstractButton) {
            when (control) {
              is BeButton -> control.action.click.fire(Unit)
              is BeToggleButton -> control.isChecked.value = !control.isChecked.value
            }
          }
        }
        mySetItemChosen()
        // Resetting makes the next press count 1, which opens the popup.
        myClickCount = 0
      }
      .setCancelCallback {
        true
      }
      .addListener(object : JBPopupListener {
        override fun onClosed(event: LightweightWindowEvent) {
          super.onClosed(event)
          popup = null
        }
      })
      .setMinSize(Dimension(controlWithPopupInRenderer.width, -1))
      .createPopup()
    // Anchors the popup's top-left corner at the panel's bottom-left corner.
    val point = Point(0, controlWithPopupInRenderer.height)
    popup?.show(RelativePoint(controlWithPopupInRenderer, point))
  }
}
