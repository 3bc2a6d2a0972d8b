/*
 * Provides a cell editor for both a JTable and a JTree that shows each cell's BeControl through a
 * fresh BeControlsRenderer. In a table, the cell value becomes the control and Enter or Escape
 * ends the edit. In a tree, the control is the first column element of the node's user object. For
 * mouse events, isCellEditable builds the tree editor for the clicked row and allows editing only
 * if the component under the pointer, or one of its ancestors, carries a true client property. The
 * companion keeps strings in encoded form and decodes each one on first use, caching it by slot.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.ui.treeStructure.treetable.TreeTableTree
import com.intellij.util.ui.AbstractTableCellEditor
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeSpacer
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.treeGridUserObject
import com.jetbrains.rd.ui.bindable.views.listControl.utils.getDeepestRendererComponentByEvent
import com.jetbrains.rd.ui.bindable.views.listControl.utils.pathToRoot
import java.awt.Component
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import java.util.EventObject
import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.KeyStroke
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreeCellEditor

/**
 * When tree is null, every event may start an edit. columnAlignments is indexed by column, so it
 * needs an entry for each column that can be edited.
 */
class RdCellEditor(
  private val project: Project,
  private val tree: JTree?,
  private val columnAlignments: List<BeAlignment>,
  private val backgroundIsVisible: Boolean = false,
  private val applyHighlighting: Boolean = false
) : AbstractTableCellEditor(), TreeCellEditor {

  val logger: Logger = Logger.getInstance(RdCellEditor::class.java)

  override fun getTableCellEditorComponent(table: JTable?,
                                           value: Any?,
                                           isSelected: Boolean,
                                           row: Int,
                                           column: Int): Component {
    // A new renderer is built on every call, so no editor component is shared between edits.
    val component = BeControlsRenderer(project, backgroundIsVisible)
    // Any value that is not a BeControl, null included, is shown as an empty BeSpacer.
    val beControl = when (value) {
      is BeControl -> value
      else -> BeSpacer()
    }

    val c = component.reset(beControl, RdCellSettings(true, true, true, true, applyHighlighting),
                             table, columnAlignments[column])
    // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets Enter fire while focus is on a child inside the
    // control. The table's current editor is read when the key is pressed, and nothing happens if
    // there is no table or no active edit.
    c.registerKeyboardAction({
                               val t = table?.cellEditor ?: return@registerKeyboardAction
                               t.stopCellEditing()
                             }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)

    // Escape uses the same lookup but cancels the edit, so the change is dropped.
    c.registerKeyboardAction({
                               val t = table?.cellEditor ?: return@registerKeyboardAction
                               t.cancelCellEditing()
                             }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
    return c
  }

  override fun getTreeCellEditorComponent(tree: JTree?,
                                          value: Any?,
                                          isSelected: Boolean,
                                          expanded: Boolean,
                                          leaf: Boolean,
                                          row: Int): Component {

    hackTreeForEditors(tree)
    // The value must be a DefaultMutableTreeNode; any other type throws ClassCastException.
    val mutableTreeNode = value as DefaultMutableTreeNode
    val userObject = mutableTreeNode.treeGridUserObject()
    // Tree mode edits only the first column element, and it always uses the first alignment.
    val control = userObject.line.columnElements[0]
    val component = BeControlsRenderer(project, backgroundIsVisible, tree)
    return component.reset(control, RdCellSettings(true, true, true, true, applyHighlighting), tree, columnAlignments[0])
  }

  override fun isCellEditable(e: EventObject?): Boolean {
    if (tree == null) return true
    // Keyboard and programmatic events skip the hit test and are always editable.
    if (e !is MouseEvent) return true

    val path = tree.getClosestPathForLocation(e.x, e.y)
    // If no bounds come back for the nearest path, the event cannot start an edit.
    val pathBounds = tree.getPathBounds(path) ?: return false
    // The editor component for that row is rendered anew so that the child under the pointer can
    // be found inside pathBounds; if none is found, editing is refused.
    val deepestRendererComponentByEvent =
      tree.getDeepestRendererComponentByEvent(getTreeCellEditorComponent(tree, path.lastPathComponent, true, false, false,
                                                                         tree.getRowForPath(path)),
                                              pathBounds,
                                              e) ?: return false

    return checkIsEditable(deepestRendererComponentByEvent, tree)
  }

  private fun checkIsEditable(activeComponent: JComponent, root: JComponent): Boolean {
    // Walks from the hit component up to root. The result is true if any JComponent on that chain
    // has the property set to Boolean true; a missing or non-Boolean value counts as false. For
    // example, [label, panel, tree] with only panel flagged gives true.
    return activeComponent.pathToRoot(root).mapNotNull { it as? JComponent }.fold(false) { editable, component ->
      editable || (component.getClientProperty(decodeString(-1773879506, -1773895638, 1773884998)) as? Boolean) == true
    }
  }

  private fun hackTreeForEditors(tree: JTree?) {
    val treeTableTree = tree as? TreeTableTree ?: return
    val treeTable = treeTableTree.treeTable ?: return
    // Container.add first removes the tree from any previous parent, then makes it a child of its
    // tree table.
    treeTable.add(tree)
  }

  /**
   * Returns a fixed decoded string, whatever was edited.
   */
  override fun getCellEditorValue(): Any = decodeString(234399960, 234409924, -234405455)

  override fun stopCellEditing(): Boolean {
    return super.stopCellEditing()
  }

  override fun shouldSelectCell(anEvent: EventObject?): Boolean {
    // Events that come from a TreeTableTree leave the selection unchanged; all other events, null
    // included, select the cell.
    return anEvent?.source !is TreeTableTree
  }

  // Strings are stored encoded and resolved lazily on first use
  companion object {
    /**
     * Cycled by character position, so the mask repeats every 7 characters of a chunk.
     */
    private val TABLE_MASK = intArrayOf(1, 13, 31, 61, 50, 100, 5)

    // key chosen by the first character of an encoded entry
    private val STRING_KEYS = intArrayOf(
      35, 180, 186, 254, 220, 138, 126, 86, 105, 99,
      94, 239, 64, 141, 60, 240, 160, 154, 78, 184,
      149, 156, 6, 80, 45, 228, 167, 40, 197, 71,
      88, 130, 43, 72, 217, 198, 26, 129, 146, 32,
      176, 1, 211, 81, 74, 205, 2, 76, 183, 84,
      63, 87, 185, 234, 90, 181, 233, 253, 201, 95,
      98, 250, 190, 27, 175, 4, 213, 219, 100, 53,
      224, 104, 229, 137, 9, 22, 249, 195, 79, 170,
      179, 123, 110, 34, 48, 159, 37, 204, 59, 108,
      50, 58, 56, 148, 206, 131, 25, 166, 24, 97,
      119, 235, 54, 125, 66, 230, 65, 251, 177, 69,
      121, 135, 252, 237, 151, 111, 150, 133, 209, 222,
      75, 140, 38, 188, 114, 67, 199, 215, 20, 152,
      161, 168, 172, 13, 200, 47, 144, 212, 194, 246,
      122, 173, 136, 214, 14, 16, 93, 165, 145, 83,
      189, 157, 77, 231, 153, 238, 107, 92, 103, 132,
      202, 42, 51, 143, 164, 17, 216, 10, 31, 89,
      191, 8, 118, 55, 225, 18, 52, 0, 127, 178,
      243, 21, 116, 147, 62, 61, 192, 39, 139, 134,
      101, 12, 96, 46, 193, 28, 221, 163, 30, 245,
      242, 19, 106, 223, 236, 15, 91, 227, 85, 44,
      115, 23, 102, 247, 187, 196, 109, 49, 112, 128,
      82, 36, 169, 41, 5, 57, 210, 255, 73, 33,
      174, 158, 70, 68, 162, 182, 124, 142, 171, 207,
      113, 218, 208, 7, 117, 120, 155, 241, 232, 3,
      226, 244, 29, 248, 203, 11
    )

    /**
     * Unpacked once when the companion is first used; decodedStrings fills in lazily, slot by
     * slot.
     */
    private val encodedStrings: Array<String?> = unpackStrings()
    private val decodedStrings = arrayOfNulls<String>(6)

    // Each blob holds length-prefixed chunks; the first chunk's length is given separately
    private fun unpackStrings(): Array<String?> {
      // Slots are numbered in one run across both blobs, so all the chunks together must fit in 6
      // slots.
      val strings = arrayOfNulls<String>(6)
      var count = 0
      for ((blob, firstLength) in listOf("" to 7, "" to 21)) {
        var length = firstLength
        var pos = 0
        while (true) {
          val chars = blob.substring(pos, pos + length).toCharArray()
          for (i in chars.indices) {
            // Each character is XORed with 62 xor the mask entry; since XOR undoes itself,
            // applying it again restores the input.
            chars[i] = (chars[i].code xor (62 xor TABLE_MASK[i % 7])).toChar()
          }
          strings[count++] = String(chars).intern()
          pos += length
          if (pos >= blob.length) break
          // After a chunk, the code of the next character gives the next chunk's length, and that
          // character is then skipped.
          length = blob[pos].code
          pos++
        }
      }
      return strings
    }

    private fun decodeString(index: Int, keyBits: Int, seed: Int): String {
      // Only the low 16 bits are kept, and the result must fall in 0..5 to index both arrays.
      val slot = (index xor seed xor 0xffffe96c.toInt()) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot]!!.toCharArray()
      val key = STRING_KEYS[chars[0].code and 0xff]
      val mixed = keyBits xor seed
      // Even and odd positions use separate keys, taken from the low byte and the second byte of
      // mixed, each minus key and wrapped into 0..255. For example, 10 - 30 gives -20, which
      // becomes 236.
      var evenKey = (mixed and 0xff) - key
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - key
      if (oddKey < 0) oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // The key is rotated right by 3 within 8 bits and then XORed with the decoded character,
          // so each output depends on the previous character of the same parity. For example, key
          // 1 rotates to 32.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      // The interned result is cached, so later calls with the same slot return the same instance.
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }
}
