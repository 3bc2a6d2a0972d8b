package com.jetbrains.rd.actions

import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.Shortcut
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import javax.swing.KeyStroke

/**
 * Shortcuts with multiple strokes are not supported
 */
fun Shortcut.isUpperLetter() = if (this is KeyboardShortcut && secondKeyStroke == null) {
    isUpperLetter(firstKeyStroke)
} else false

/**
 * Only the first stroke is checked
 */
fun Shortcut.isSingleFirstLetter() = if (this is KeyboardShortcut) {
    isSingleLetter(firstKeyStroke)
} else false

private fun isUpperLetter(keyStroke: KeyStroke) = isLetter(keyStroke) && keyStroke.isShift
private fun isSingleLetter(keyStroke: KeyStroke) = isLetter(keyStroke) && keyStroke.isNoModifiers
private fun isLetter(keyStroke: KeyStroke) = keyStroke.keyCode in KeyEvent.VK_A..KeyEvent.VK_Z

private val KeyStroke.isShift get() = (modifiersEx == InputEvent.SHIFT_DOWN_MASK)
private val KeyStroke.isNoModifiers get() = (0 == modifiersEx)
// Drops the legacy modifier bits, keeping only the extended ones
private val KeyStroke.modifiersEx get() = modifiers and 0x3f.inv()
