// Stand-in for the IDE platform's UI utilities, borders, theme colors and cell editor base.
package com.intellij.util.ui

import com.jetbrains.rd.platform.util.TreeTraverse
import java.awt.Color
import java.awt.Component
import java.awt.Container
import javax.swing.AbstractCellEditor
import javax.swing.UIManager
import javax.swing.border.Border
import javax.swing.border.EmptyBorder
import javax.swing.table.TableCellEditor

abstract class AbstractTableCellEditor : AbstractCellEditor(), TableCellEditor

/**
 * Insets are used as given in pixels, unlike the platform border, which scales them by the UI
 * scale factor.
 */
class JBEmptyBorder(top: Int, left: Int, bottom: Int, right: Int) : EmptyBorder(top, left, bottom, right) {
  constructor(offset: Int) : this(offset, offset, offset, offset)
}

class StatusText {
  var text: String = ""
}

object JBUI {
  object Borders {
    fun empty(): Border = JBEmptyBorder(0)

    fun empty(top: Int, left: Int, bottom: Int, right: Int): Border = JBEmptyBorder(top, left, bottom, right)
  }

  object CurrentTheme {
    object Label {
      fun disabledForeground(selected: Boolean): Color =
        if (selected) UIManager.getColor("Table.selectionForeground") else UIManager.getColor("Label.disabledForeground")
    }
  }
}

object UIUtil {
  fun <T : Component> findComponentOfType(parent: Component?, cls: Class<T>): T? = findComponentsOfType(parent, cls).firstOrNull()

  fun <T : Component> findComponentsOfType(parent: Component?, cls: Class<T>): List<T> {
    parent ?: return emptyList()
    return TreeTraverse.thisAndDescendantsDfs(parent) { (it as? Container)?.components?.asSequence() ?: emptySequence() }
      .filterIsInstance(cls).toList()
  }
}
