package com.jetbrains.rd.ui.bindable.views.utils

import com.intellij.ui.SimpleColoredComponent
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bedsl.dsl.getText
import com.jetbrains.rd.util.reactive.fire
import net.miginfocom.swing.MigLayout
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.border.Border

object BeComponents {
  fun getNewSCCInstance(focusable: Boolean) = SimpleColoredComponent().apply { isFocusable = focusable }

  fun getMigLayout() = MigLayout("ins 0, gap 0, fill")

  fun getNewGridInstance() = JPanel(getMigLayout())
}

val BeControl.labelText: String get() = getText() ?: ""

/** The key code of the character at the control's shortcut index, 0 when there is none. */
val BeControl.labelShortcut: Int
  get() = labelText.getOrNull(shortcutIndex.value)?.let { KeyEvent.getExtendedKeyCodeForChar(it.code) } ?: 0

/** Clicks the button when the mouse is released over [component] while the button is enabled. */
fun BeButton.addMouseListener(component: JComponent) = component.addMouseListener(object : MouseAdapter() {
  override fun mouseReleased(e: MouseEvent) {
    if (enabled.value) action.click.fire()
  }
})

fun marginToBorder(margin: MarginType): Border = JBUI.Borders.empty(margin.top, margin.left, margin.bottom, margin.right)
