// Stand-in for the IDE platform's action system: shortcuts, action events and data keys.
package com.intellij.openapi.actionSystem

import java.awt.event.ActionEvent
import javax.swing.KeyStroke

abstract class Shortcut

class KeyboardShortcut(val firstKeyStroke: KeyStroke, val secondKeyStroke: KeyStroke?) : Shortcut()

interface ShortcutSet {
  val shortcuts: Array<Shortcut>
}

open class CustomShortcutSet(vararg shortcuts: Shortcut) : ShortcutSet {
  override val shortcuts: Array<Shortcut> = arrayOf(*shortcuts)
}

/**
 * Holds only the Swing event; the platform's AnActionEvent also carries a data context and a
 * presentation.
 */
class AnActionEvent(val source: ActionEvent?)

enum class ActionUpdateThread { BGT, EDT }

interface DataProvider {
  fun getData(dataId: String): Any?
}

class DataKey<T>(val name: String) {
  fun `is`(dataId: String): Boolean = name == dataId
}

object LangDataKeys {
  val NO_NEW_ACTION = DataKey<Boolean>("noNewAction")
}
