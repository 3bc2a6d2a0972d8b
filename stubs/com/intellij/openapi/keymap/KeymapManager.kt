// Stand-in for the IDE platform's keymap: the host binds no action here, so every lookup is empty.
package com.intellij.openapi.keymap

import com.intellij.openapi.actionSystem.Shortcut

class Keymap {
  fun getShortcuts(actionId: String): Array<Shortcut> = emptyArray()
}

class KeymapManager {
  val activeKeymap = Keymap()

  companion object {
    private val instance = KeymapManager()
    fun getInstance() = instance
  }
}
