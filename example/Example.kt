// Runnable example: renders a tree grid, drives the row sorter, walks a tree and tries the shortcut helpers.
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleColoredComponent
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.actions.isSingleFirstLetter
import com.jetbrains.rd.actions.isUpperLetter
import com.jetbrains.rd.platform.util.TreeTraverse
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bindable.views.listControl.BackendRowSorter
import com.jetbrains.rd.ui.bindable.views.listControl.BeTree
import com.jetbrains.rd.ui.bindable.views.listControl.TreeGridUserObject
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.RdCellRenderer
import com.jetbrains.rd.ui.util.getContextActionShortcut
import com.jetbrains.rd.ui.util.getShortcut
import com.jetbrains.rd.ui.util.getShortcutSet
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.OptProperty
import java.awt.Component
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.KeyStroke
import javax.swing.table.DefaultTableModel
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

/**
 * Searches the rendered component and its children for a SimpleColoredComponent and returns the
 * text appended to it, or null when the rendered component holds none.
 */
private fun renderedText(component: Component) =
  UIUtil.findComponentOfType(component, SimpleColoredComponent::class.java)?.getCharSequence()

/**
 * Runs each demonstration in turn and only prints what it sees; nothing is asserted, so changed
 * output is the only sign of changed behaviour.
 */
fun main() {
  val project = object : Project {}
  // Three grid lines, each with a single column that holds a label showing the word.
  val lines = listOf("alpha", "beta", "gamma").map { BeTreeGridLine(listOf(label(it))) }
  // One renderer serves the list, tree and table passes below; its alignment list has one entry to
  // match the single column.
  val renderer = RdCellRenderer(project, columnAlignments = listOf(BeAlignment.Left))

  // The list is built over the lines as Any values. The renderer is called directly for each row
  // rather than installed on the list.
  val list = JList(lines.toTypedArray<Any>())
  lines.forEachIndexed { row, line ->
    println("list row $row: " + renderedText(renderer.getListCellRendererComponent(list, line, row, false, false)))
  }

  val root = DefaultMutableTreeNode()
  // The root holds no user object; each child wraps its line in TreeGridUserObject, the type that
  // treeGridUserObject() casts a node's user object to.
  lines.forEach { root.add(DefaultMutableTreeNode(TreeGridUserObject(it))) }
  // Lifetime.Eternal never ends, so the tree stays bound for the whole run.
  val tree = BeTree(Lifetime.Eternal, DefaultTreeModel(root), false, BeTreeGrid())
  // The arguments follow JTree's renderer order: not selected, not expanded, a leaf, the row, no
  // focus. Rows are numbered by position among the root's children.
  root.children().toList().forEachIndexed { row, node ->
    println("tree row $row: " + renderedText(renderer.getTreeCellRendererComponent(tree, node, false, false, true, row, false)))
  }

  // The table has one row per line and a single column. It only serves as the renderer's parent,
  // and its model holds no data.
  val table = JTable(lines.size, 1)
  lines.forEachIndexed { row, line ->
    val cell = renderer.getTableCellRendererComponent(table, line.columnElements[0], false, false, row, 0)
    println("table row $row: " + renderedText(cell))
  }

  // The mapping starts with no value and is set only after the sorter is built.
  val viewToModel = OptProperty<IntArray>()
  // Each sort-key list handed to the callback is printed, so every toggle below shows what it
  // sent.
  val sorter = BackendRowSorter(Lifetime.Eternal, DefaultTableModel(3, 2), arrayOf(true, false), viewToModel) { keys ->
    println("sort keys sent: " + keys.joinToString())
  }
  // Read as view to model, [2, 0, 1] puts model row 2 in view row 0. Its inverse, model to view,
  // is [1, 2, 0].
  viewToModel.set(intArrayOf(2, 0, 1))
  println("view to model: " + (0..2).map(sorter::convertRowIndexToModel) + ", model to view: " + (0..2).map(sorter::convertRowIndexToView))
  // Column 0 is toggled twice and then column 1, so the printed keys show how a repeated toggle
  // and a switch of column change them.
  sorter.toggleSortOrder(0)
  sorter.toggleSortOrder(0)
  sorter.toggleSortOrder(1)

  val children = mapOf("root" to listOf("a", "b"), "a" to listOf("a1"))
  // Inverts the child map: a and b point to root, and a1 points to a. Root has no entry, so the
  // lookup returns null there and the walk up stops.
  val parents = children.flatMap { (parent, kids) -> kids.map { it to parent } }.toMap()
  // Going by TreeTraverseTest's expectations, the walk starts at the given node and ends at the
  // root, here [a1, a, root].
  println("path to root from a1: " + TreeTraverse.pathToRoot("a1") { parents[it] }.toList())
  // Leaves such as b and a1 have no map entry; orEmpty() turns that into an empty sequence. Depth
  // first, a's subtree comes before b: [root, a, a1, b].
  println("depth-first from root: " + TreeTraverse.thisAndDescendantsDfs("root") { children[it].orEmpty().asSequence() }.toList())
  // The same walk without the start node: [a, a1, b].
  println("descendants of root: " + TreeTraverse.descendantsDfs("root") { children[it].orEmpty().asSequence() }.toList())

  // Both strings use KeyStroke.getKeyStroke's text form, with the modifier before the key name.
  for (text in listOf("shift A", "ctrl B")) {
    // A null second keystroke makes this a single-stroke shortcut.
    val shortcut = KeyboardShortcut(KeyStroke.getKeyStroke(text), null)
    println("$text: upper letter ${shortcut.isUpperLetter()}, single letter ${shortcut.isSingleFirstLetter()}, " +
            "usable on a panel ${getShortcut(text, JPanel(), false) != null}")
  }
  // Both shortcut strings go into one set. The safe call prints null when no set is built for the
  // panel.
  println("context action shortcut: " + getShortcutSet(listOf("shift A", "ctrl B"), JPanel(), false)?.getContextActionShortcut())
}
