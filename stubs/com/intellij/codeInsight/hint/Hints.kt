// Stand-in for the IDE platform's hint manager: shows a hint in the editor and records it until it hides.
package com.intellij.codeInsight.hint

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.ui.HintHint
import com.intellij.ui.HintListener
import com.intellij.ui.LightweightHint
import java.awt.Color
import java.awt.Point
import javax.swing.JPanel
import javax.swing.Timer

abstract class HintManager {
  companion object {
    const val ABOVE: Short = 1
    const val UNDER: Short = 2
    const val LEFT: Short = 3
    const val RIGHT: Short = 4

    const val HIDE_BY_ESCAPE = 0x01
    const val HIDE_BY_ANY_KEY = 0x02
    const val HIDE_BY_LOOKUP_ITEM_CHANGE = 0x04
    const val HIDE_BY_TEXT_CHANGE = 0x08
    const val HIDE_BY_OTHER_HINT = 0x10
    const val HIDE_BY_SCROLLING = 0x20
    const val HIDE_IF_OUT_OF_EDITOR = 0x40
    const val UPDATE_BY_SCROLLING = 0x80
    const val HIDE_BY_MOUSEOVER = 0x100
    const val DONT_CONSUME_ESCAPE = 0x200
    const val HIDE_BY_CARET_MOVE = 0x400
  }
}

class HintManagerImpl : HintManager() {
  /** The hints on screen, with the flags each was shown with. */
  val shownHints = LinkedHashMap<LightweightHint, Int>()

  /**
   * Flags are only recorded and reviveOnEditorChange is ignored, while the platform's
   * HintManagerImpl acts on flags such as HIDE_BY_ESCAPE or HIDE_BY_ANY_KEY.
   */
  fun showEditorHint(hint: LightweightHint, editor: Editor, p: Point, flags: Int, timeout: Int,
                     reviveOnEditorChange: Boolean, hintInfo: HintHint) {
    hint.show(editor.contentComponent, p, hintInfo)
    shownHints[hint] = flags
    hint.addHintListener(object : HintListener {
      override fun hintHidden(event: java.util.EventObject) {
        hint.removeHintListener(this)
        shownHints.remove(hint)
      }
    })
    if (timeout > 0) Timer(timeout) { hint.hide() }.apply { isRepeats = false }.start()
  }

  companion object {
    private val instance = HintManagerImpl()
    private const val LINE_HEIGHT = 16
    private const val CHAR_WIDTH = 8

    fun getInstanceImpl() = instance

    /** Places the hint above or under the caret's line, or at its left or right. */
    fun getHintPosition(hint: LightweightHint, editor: Editor, pos: LogicalPosition, constraint: Short): Point {
      val size = hint.component.preferredSize
      // Fixed 8-pixel columns and 16-pixel lines stand in for the editor's own metrics, which the
      // platform uses; RIGHT gets no offset here.
      val x = pos.column * CHAR_WIDTH
      val y = pos.line * LINE_HEIGHT
      return when (constraint) {
        ABOVE -> Point(x, y - size.height)
        UNDER -> Point(x, y + LINE_HEIGHT)
        LEFT -> Point(x - size.width, y)
        else -> Point(x, y)
      }
    }

    fun createHintHint(editor: Editor, p: Point, hint: LightweightHint, constraint: Short) =
      HintHint(editor.contentComponent, p, constraint)
  }
}

object HintUtil {
  open class HintLabel : JPanel()

  fun getHintBorderColor(): Color = Color(0xC9C9C9)

  fun getInformationColor(): Color = Color(0xF7F7F7)
}
