// Stand-in for the IDE platform's action button and keymap-backed shortcut set.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.Shortcut
import com.intellij.openapi.actionSystem.ShortcutSet
import com.intellij.openapi.keymap.KeymapManager
import javax.swing.JComponent

open class ActionButton : JComponent()

/** The shortcuts that the active keymap binds to [actionId]. */
class ProxyShortcutSet(val actionId: String) : ShortcutSet {
  override val shortcuts: Array<Shortcut>
    get() = KeymapManager.getInstance().activeKeymap.getShortcuts(actionId)
}
