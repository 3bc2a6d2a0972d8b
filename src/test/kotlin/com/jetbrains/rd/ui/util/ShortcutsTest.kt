/*
 * Tests the shortcut helpers: letter checks on KeyboardShortcut, string forms of a shortcut set,
 * getShortcut and getShortcutSet, which turn stroke text into shortcuts and drop strokes a
 * component's UI already binds unless told to override, and registerShortcuts, which hooks a set
 * to a BeActionListener. A plain JTree is the component because its UI binds keys such as ctrl A.
 */
package com.jetbrains.rd.ui.util

import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.impl.ProxyShortcutSet
import com.jetbrains.ide.model.uiautomation.BeActionListener
import com.jetbrains.ide.model.uiautomation.BeContextActionShortcut
import com.jetbrains.ide.model.uiautomation.BeShortcutListener
import com.jetbrains.rd.actions.isSingleFirstLetter
import com.jetbrains.rd.actions.isUpperLetter
import com.jetbrains.rd.util.lifetime.Lifetime
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.event.ActionEvent
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTree
import javax.swing.KeyStroke

class ShortcutsTest {
  private fun stroke(text: String) = KeyStroke.getKeyStroke(text)
  private fun shortcut(text: String, second: String? = null) = KeyboardShortcut(stroke(text), second?.let(::stroke))

  @Test
  fun `letter checks look at the modifiers and the strokes`() {
    // isUpperLetter holds only for one shifted letter stroke: plain A, ctrl shift A and a
    // two-stroke shortcut all fail.
    assertTrue(shortcut("shift A").isUpperLetter())
    assertFalse(shortcut("A").isUpperLetter())
    assertFalse(shortcut("ctrl shift A").isUpperLetter())
    assertFalse(shortcut("shift A", "B").isUpperLetter())
    // isSingleFirstLetter looks at the first stroke: an unmodified letter passes even with a
    // shifted second stroke, while a shifted letter or F1 fails.
    assertTrue(shortcut("Z").isSingleFirstLetter())
    assertTrue(shortcut("A", "shift B").isSingleFirstLetter())
    assertFalse(shortcut("shift A").isSingleFirstLetter())
    assertFalse(shortcut("F1").isSingleFirstLetter())
  }

  @Test
  fun `presentation lists the first strokes and keeps the action id`() {
    val set = CustomShortcutSet(shortcut("shift A"), shortcut("ctrl B", "C"))
    // Only first strokes appear, in KeyStroke's "pressed" text form; the C of ctrl B, C is left
    // out.
    assertEquals(listOf("shift pressed A", "ctrl pressed B"), set.getStringPresentation())
    // A custom set has no action id, so the first field is null.
    assertEquals(BeContextActionShortcut(null, listOf("shift pressed A", "ctrl pressed B")), set.getContextActionShortcut())
    // A ProxyShortcutSet passes its action id through.
    assertEquals("EditorCopy", ProxyShortcutSet("EditorCopy").getContextActionShortcut().shortcutActionId)
  }

  @Test
  fun `a stroke that the component's UI binds is taken only when overriding`() {
    val tree = JTree()
    // JTree binds ctrl A, so it is refused unless the last argument overrides; ctrl shift F9 is
    // unbound and passes without it; unparsable text gives null even when overriding.
    assertNull(getShortcut("ctrl A", tree, false))
    assertEquals(stroke("ctrl A"), getShortcut("ctrl A", tree, true)?.firstKeyStroke)
    assertNotNull(getShortcut("ctrl shift F9", tree, false))
    assertNull(getShortcut("no such stroke", tree, true))
  }

  @Test
  fun `shortcut sets keep the usable shortcuts and are null without any`() {
    val tree = JTree()
    // Both entries fail, one bound and one unparsable, so the result is null rather than an empty
    // set.
    assertNull(getShortcutSet(listOf("ctrl A", "no such stroke"), tree, false))
    // Without the flag the bound ctrl A is dropped and shift F9 kept.
    assertEquals(listOf("shift pressed F9"), getShortcutSet(BeShortcutListener(listOf("ctrl A", "shift F9")), tree)?.getStringPresentation())
    // With true as the second argument ctrl A is kept, as in the overriding getShortcut case.
    assertEquals(listOf("ctrl pressed A"), getShortcutSet(BeShortcutListener(listOf("ctrl A"), true), tree)?.getStringPresentation())
    assertEquals(listOf("shift pressed F9"), getShortcutSet(BeContextActionShortcut(null, listOf("shift F9")))?.getStringPresentation())
    // A context-action shortcut is all or nothing: one unparsable stroke makes it null, as does an
    // empty list.
    assertNull(getShortcutSet(BeContextActionShortcut(null, listOf("shift F9", "no such stroke"))))
    assertNull(getShortcutSet(BeContextActionShortcut(null, emptyList())))
  }

  @Test
  fun `registered shortcuts fire the listener's reaction`() {
    val panel = JPanel()
    val listener = BeActionListener()
    var fired = 0
    listener.reaction.advise(Lifetime.Eternal) { fired++ }
    // The null call has to return without error before the real set is registered.
    panel.registerShortcuts(null, listener)
    panel.registerShortcuts(CustomShortcutSet(shortcut("ctrl F9")), listener)

    // Looks the binding up as Swing does, input map to key, action map to action; performing it
    // fires the reaction once.
    val actionKey = panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(stroke("ctrl F9"))
    panel.actionMap.get(actionKey).actionPerformed(ActionEvent(panel, ActionEvent.ACTION_PERFORMED, null))
    assertEquals(1, fired)
  }
}
