// Stand-in for the IDE platform's project and dumb-aware action.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.ShortcutSet
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.JComponent

interface Project

abstract class DumbAwareAction {
  abstract fun actionPerformed(e: AnActionEvent)

  open fun update(e: AnActionEvent) {}

  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  open fun displayTextInToolbar(): Boolean = false

  /** Binds the first stroke of every keyboard shortcut to this action while [component] or a child has focus. */
  fun registerCustomShortcutSet(shortcutSet: ShortcutSet, component: JComponent) {
    component.actionMap.put(this, object : AbstractAction() {
      override fun actionPerformed(e: ActionEvent) = this@DumbAwareAction.actionPerformed(AnActionEvent(e))
    })
    for (shortcut in shortcutSet.shortcuts.filterIsInstance<KeyboardShortcut>()) {
      component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(shortcut.firstKeyStroke, this)
    }
  }
}
