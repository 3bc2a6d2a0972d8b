package com.jetbrains.rd.ui.util

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.ShortcutSet
import com.intellij.openapi.actionSystem.impl.ProxyShortcutSet
import com.intellij.openapi.keymap.KeymapManager
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.ide.model.uiautomation.BeActionListener
import com.jetbrains.ide.model.uiautomation.BeContextActionShortcut
import com.jetbrains.ide.model.uiautomation.BeEmptyData
import com.jetbrains.ide.model.uiautomation.BeShortcutListener
import javax.swing.JComponent
import javax.swing.KeyStroke
import javax.swing.SwingUtilities

fun ShortcutSet.getStringPresentation(): List<String> {
  return shortcuts.filterIsInstance<KeyboardShortcut>().mapNotNull { shortcut ->
    shortcut.firstKeyStroke.toString().takeIf { it.isNotEmpty() }
  }
}

fun ShortcutSet.getContextActionShortcut(): BeContextActionShortcut {
  return BeContextActionShortcut((this as? ProxyShortcutSet)?.actionId, getStringPresentation())
}

/**
 * Registers [shortcuts] on this component through a dumb-aware action
 * that fires the reaction of [actionListener]. Does nothing if [shortcuts] is null.
 */
fun JComponent.registerShortcuts(shortcuts: ShortcutSet?, actionListener: BeActionListener) {
  if (shortcuts == null) return
  val action = object : DumbAwareAction() {
    override fun actionPerformed(e: AnActionEvent) {
      actionListener.reaction.fire(BeEmptyData())
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun displayTextInToolbar(): Boolean = false

    override fun update(e: AnActionEvent) {}
  }
  action.registerCustomShortcutSet(shortcuts, this)
}

fun getShortcutSet(actionListener: BeShortcutListener, component: JComponent): ShortcutSet? {
  return getShortcutSet(actionListener.shortcuts, component, actionListener.overrideDefault)
}

/**
 * Converts each presentation with [getShortcut] and returns the usable ones
 * as a [CustomShortcutSet]. If none of them is usable, returns `null`.
 */
fun getShortcutSet(
  shortcutsPresentation: List<String>,
  component: JComponent,
  overrideDefault: Boolean,
): ShortcutSet? {
  return shortcutsPresentation.mapNotNull {
    getShortcut(it, component, overrideDefault)
  }.takeIf { it.isNotEmpty() }?.let { CustomShortcutSet(*it.toTypedArray()) }
}

/**
 * Checks if [shortcutTextPresentation] is a valid shortcut to create,
 * meaning it must not overwrite any already existing UI shortcut on [component],
 * unless [overrideDefault] is set.
 * If valid it returns it, otherwise null is returned
 */
fun getShortcut(shortcutTextPresentation: String, component: JComponent, overrideDefault: Boolean): KeyboardShortcut? {
  val keyStroke = KeyStroke.getKeyStroke(shortcutTextPresentation) ?: return null
  if (overrideDefault) {
    return KeyboardShortcut(keyStroke, null)
  }

  SwingUtilities.getUIInputMap(component, JComponent.WHEN_IN_FOCUSED_WINDOW)?.get(keyStroke)?.let {
    return null
  }
  SwingUtilities.getUIInputMap(component, JComponent.WHEN_FOCUSED)?.get(keyStroke)?.let {
    return null
  }
  SwingUtilities.getUIInputMap(component, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)?.get(keyStroke)?.let {
    return null
  }

  return KeyboardShortcut(keyStroke, null)
}

fun getShortcutSet(actionShortcut: BeContextActionShortcut): ShortcutSet? {
  actionShortcut.shortcutActionId?.let { id ->
    return CustomShortcutSet(
      *KeymapManager.getInstance().activeKeymap.getShortcuts(id)
    )
  }
  return actionShortcut.shortcuts.map { shortcutText ->
    KeyboardShortcut(KeyStroke.getKeyStroke(shortcutText) ?: return null, null)
  }.takeIf { it.isNotEmpty() }?.let { list ->
    return CustomShortcutSet(*list.toTypedArray())
  }
}
