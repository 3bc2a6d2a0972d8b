/*
 * Listener and shortcut descriptions: a signal carrying empty data, shortcut strings with an
 * override flag, and value types pairing an action id with shortcuts, or a column with its order.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.Signal

class BeEmptyData

class BeActionListener {
  val reaction = Signal<BeEmptyData>()
}

class BeShortcutListener(val shortcuts: List<String>, val overrideDefault: Boolean = false)

data class BeContextActionShortcut(val shortcutActionId: String?, val shortcuts: List<String>)

data class SortKey(val column: Int, val order: OrderBy)
