/*
 * Tests BeHintViewBuilder against a minimal editor whose caret sits at a fixed logical position.
 * show builds and shows a hint, then reads the last entry in the hint manager's shown hints,
 * pairing the hint with the flags it was shown with. The tests check three things: a context's
 * position and display flags become HintManager values, a hint without a context is shown above
 * with no flags, and the backend's hidden signal hides the hint, drops it from the shown hints and
 * runs the callback once.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.hint.HintManagerImpl
import com.intellij.codeInsight.hint.HintUtil
import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.project.Project
import com.intellij.ui.LightweightHint
import com.jetbrains.ide.model.uiautomation.BeHint
import com.jetbrains.ide.model.uiautomation.BeHintComponentContext
import com.jetbrains.ide.model.uiautomation.BeHintDisplayFlags
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import java.util.EnumSet
import javax.swing.JPanel

class BeHintViewBuilderTest {
  private val editor = object : Editor {
    override val caretModel = object : CaretModel {
      override val logicalPosition = LogicalPosition(3, 4)
    }
    override val contentComponent = JPanel()
  }
  private val lifetime = LifetimeDefinition()
  /**
   * Counts callback runs across every hint shown in one test.
   */
  private var hiddenCalls = 0

  private fun show(beHint: BeHint): Pair<LightweightHint, Int> {
    BeHintViewBuilder(beHint, lifetime, editor, object : Project {}).setOnHintHiddenCallback { hiddenCalls++ }.show()
    // The hint just shown is taken as the last entry of the shown hints.
    return HintManagerImpl.getInstanceImpl().shownHints.entries.last().toPair()
  }

  @Test
  fun `position and flags come from the context`() {
    val flags = EnumSet.of(BeHintDisplayFlags.HideByEscape, BeHintDisplayFlags.HideByCaretMove)
    val (hint, shownFlags) = show(BeHint(label("hint"), BeHintComponentContext(BePosition.BOTTOM, flags)))
    // The two enum flags become the matching HintManager bits, ORed into one int.
    assertEquals(HintManager.HIDE_BY_ESCAPE or HintManager.HIDE_BY_CARET_MOVE, shownFlags)
    // A BOTTOM position becomes HintManager.UNDER.
    assertEquals(HintManager.UNDER, hint.hintHint?.preferredPosition)
    assertEquals(HintUtil.getInformationColor(), hint.hintHint?.textBackground)

    val (plainHint, plainFlags) = show(BeHint(label("plain")))
    // Without a context there are no flags, and the hint is placed above.
    assertEquals(0, plainFlags)
    assertEquals(HintManager.ABOVE, plainHint.hintHint?.preferredPosition)
  }

  @Test
  fun `hiding on the backend's signal hides the hint and runs the callback`() {
    val beHint = BeHint(label("hint"))
    val (hint, _) = show(beHint)
    beHint.onHidden.fire(Unit)
    assertFalse(hint.isVisible)
    assertFalse(hint in HintManagerImpl.getInstanceImpl().shownHints)
    assertEquals(1, hiddenCalls)
    // A second hidden signal does not run the callback again, so the count stays at 1.
    beHint.onHidden.fire(Unit)
    assertEquals(1, hiddenCalls)
  }
}
