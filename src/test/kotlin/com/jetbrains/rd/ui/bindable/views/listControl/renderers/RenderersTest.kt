/*
 * Tests the list-control renderers: BeButtonRenderer, BeStyleRenderer, RdCellRenderer in a list, a
 * tree and a table, and ControlWithPopupInRenderer through a small subclass. Components come from
 * reset with one of two RdCellSettings that differ only in the last flag. The button test shows
 * that only the editor settings let a mouse release click, so renderer components only paint. Text
 * is read from the first SimpleColoredComponent found inside a component, and clicks are counted
 * by advising the button's click signal.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.components.JBList
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeButtonStyle
import com.jetbrains.ide.model.uiautomation.BeColor
import com.jetbrains.ide.model.uiautomation.BeColorModifier
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeMarginModifier
import com.jetbrains.ide.model.uiautomation.BeOpacityModifier
import com.jetbrains.ide.model.uiautomation.BeSpacer
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.BeToggleButton
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.TreeGridUserObject
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.popupControls.ControlWithPopupInRenderer
import com.jetbrains.rd.ui.bindable.views.utils.BeComponents
import com.jetbrains.rd.ui.bindable.views.utils.MarginType
import com.jetbrains.rd.util.lifetime.Lifetime
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Color
import java.awt.Component
import java.awt.Insets
import java.awt.Point
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode

class RenderersTest {
  private val project = object : Project {}
  /**
   * The fourth flag is the only difference: set, a released mouse fires the button's click; unset,
   * it does not.
   */
  private val renderer = RdCellSettings(true, false, false, false)
  private val editor = RdCellSettings(true, false, false, true)

  /**
   * Gives null when no SimpleColoredComponent is found, which the tree root case checks.
   */
  private fun text(component: Component) = UIUtil.findComponentOfType(component, SimpleColoredComponent::class.java)?.getCharSequence()?.toString()

  /**
   * A single release at (1, 1); buttons and the popup list act on the release here, and no press
   * precedes it.
   */
  private fun release(component: Component) =
    component.dispatchEvent(MouseEvent(component, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false))

  /**
   * The count lives in element 0 of the returned array.
   */
  private fun clicks(button: BeButton) = IntArray(1).also { count -> button.action.click.advise(Lifetime.Eternal) { count[0]++ } }

  @Test
  fun `buttons show their label and click in the editor`() {
    val buttonRenderer = BeButtonRenderer(project)
    val button = BeButton(label("Run"))
    val clicks = clicks(button)
    val shown = buttonRenderer.reset(null, button, renderer)
    assertEquals("Run", text(shown))
    // The component carries its BeButton under DATA_KEY, mapping it back to its model control.
    assertSame(button, shown.getClientProperty(DATA_KEY))
    release(shown)
    // Released in renderer mode, so no click.
    assertEquals(0, clicks[0])
    release(buttonRenderer.reset(null, button, editor))
    assertEquals(1, clicks[0])

    button.enabled.value = false
    buttonRenderer.resetCounter()
    // A disabled button is drawn with the theme's disabled label foreground.
    assertEquals(JBUI.CurrentTheme.Label.disabledForeground(false), buttonRenderer.reset(null, button, renderer).foreground)
  }

  @Test
  fun `borderless buttons without a label are Swing buttons with a mnemonic`() {
    // Index 0 points at the first character of "Go", so the mnemonic comes out as VK_G.
    val content = BeStyleControl(label("Go")).apply { shortcutIndex.value = 0 }
    val button = BeButton(content, BeButtonStyle.NO_BORDER)
    val clicks = clicks(button)
    // A NO_BORDER button whose content is a style control, not a bare label, comes back as a real
    // JButton.
    val swingButton = BeButtonRenderer(project).reset(null, button, editor) as JButton
    assertEquals("Go", swingButton.text)
    assertEquals(KeyEvent.VK_G, swingButton.mnemonic)
    // The Swing button's click reaches the same click signal.
    swingButton.doClick()
    assertEquals(1, clicks[0])
  }

  @Test
  fun `style renders its content with margin, background and tooltip`() {
    val styleRenderer = BeStyleRenderer(project)
    val style = BeStyleControl(label("styled")).apply {
      margin.value = BeMarginModifier(MarginType(1, 2, 3, 4))
      backgroundColor.value = BeColorModifier(BeColor(10, 20, 30))
      tooltip.value = "tip"
    }
    val shown = styleRenderer.reset(null, style, renderer)
    assertEquals("styled", text(shown))
    // MarginType(1, 2, 3, 4) becomes Insets(top 3, left 1, bottom 4, right 2), so its arguments
    // map to left, right, top and bottom in that order.
    assertEquals(Insets(3, 1, 4, 2), shown.border.getBorderInsets(shown))
    assertEquals(Color(10, 20, 30), shown.background)
    assertTrue(shown.isOpaque)
    // The tooltip is set on the first child component, not on the wrapper.
    assertEquals("tip", (shown.getComponent(0) as JComponent).toolTipText)
    // The style renderer is not editable itself, but containsEditor looks inside: a style around a
    // button counts, one around a label does not.
    assertFalse(styleRenderer.isEditable)
    assertFalse(styleRenderer.containsEditor(style))
    assertTrue(styleRenderer.containsEditor(BeStyleControl(BeButton(label("b")))))
  }

  @Test
  fun `translucent style paints its children`() {
    val style = BeStyleControl(label("faded")).apply { opacity.value = BeOpacityModifier(0.5f) }
    // Sized and laid out before painting so the children have bounds; the test passes if painting
    // at half opacity throws nothing and the label is still found.
    val shown = BeStyleRenderer(project).reset(null, style, renderer).apply { setSize(100, 20); doLayout() }
    val image = BufferedImage(100, 20, BufferedImage.TYPE_INT_ARGB)
    shown.paint(image.createGraphics())
    assertEquals("faded", text(shown))
  }

  @Test
  fun `cell renderer shows the first column in a list, a tree and a table`() {
    val cellRenderer = RdCellRenderer(project, columnAlignments = listOf(BeAlignment.Left, BeAlignment.Right))
    val line = BeTreeGridLine(listOf(label("first"), label("second")))
    // A line shows its first column, a bare control shows itself, and any other value, here 42,
    // gives empty text.
    assertEquals("first", text(cellRenderer.getListCellRendererComponent(JBList(), line, 0, false, false)))
    assertEquals("bare", text(cellRenderer.getListCellRendererComponent(JBList(), label("bare"), 0, false, false)))
    assertEquals("", text(cellRenderer.getListCellRendererComponent(JBList(), 42, 0, false, false)))

    val root = DefaultMutableTreeNode().apply { add(DefaultMutableTreeNode(TreeGridUserObject(line))) }
    // The root has no TreeGridUserObject, so no SimpleColoredComponent is produced and the text is
    // null.
    assertEquals(null, text(cellRenderer.getTreeCellRendererComponent(JTree(), root, false, false, false, 0, false)))
    // The child's TreeGridUserObject is unwrapped to the line's first column.
    assertEquals("first", text(cellRenderer.getTreeCellRendererComponent(JTree(), root.firstChild, true, false, true, 1, true)))
    // In a table the value is already a column element, here column 1.
    assertEquals("second", text(cellRenderer.getTableCellRendererComponent(JTable(), line.columnElements[1], false, false, 0, 1)))
    // A button counts as editable; a label and a spacer do not.
    assertTrue(cellRenderer.isCellEditable(BeButton(label("b"))))
    assertFalse(cellRenderer.isCellEditable(label("l")))
    assertFalse(cellRenderer.isCellEditable(BeSpacer()))
  }

  /**
   * Exposes the protected myList and counts mySetItemChosen calls, which the test uses to see when
   * a choice was taken.
   */
  private class PopupControl(project: Project, container: BeControl, values: List<BeControl>) :
    ControlWithPopupInRenderer(project, BeComponents.getMigLayout(), container) {
    var chosen = 0
    val list get() = myList

    init {
      mySetItemChosen = { chosen++ }
      init(container, true, 1, values)
      setValue(label("value"), RdCellSettings(true, false, false, true))
    }
  }

  @Test
  fun `popup shows its buttons, opens on every other click and chosen buttons act`() {
    val button = BeButton(label("run"))
    val toggle = BeToggleButton(label("flag"))
    val clicks = clicks(button)
    val control = PopupControl(project, label("container"), listOf(button, toggle))
    // Each press flips the popup between shown and hidden, which is why the test presses once,
    // twice and three times.
    fun press() = control.dispatchEvent(MouseEvent(control, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false))
    fun choose(index: Int) {
      control.list.selectedIndex = index
      release(control.list)
    }
    // Renders a row with the list's own renderer, so the text and checkbox checks see what the
    // popup draws.
    fun row(index: Int) = control.list.cellRenderer.getListCellRendererComponent(control.list, control.list.model.getElementAt(index), index, false, false)
    // Row 1 is the toggle button; its checkbox state follows isChecked.
    fun checked() = UIUtil.findComponentOfType(row(1), JCheckBox::class.java)?.isSelected
    // Reads the private popup field by reflection to get the popup's screen location.
    fun popupLocation() = (ControlWithPopupInRenderer::class.java.getDeclaredField("popup").apply { isAccessible = true }
      .get(control) as JBPopup).locationOnScreen
    JPanel(null).add(control)
    // At y 40 with height 20 the popup opening under the control lands at (0, 60).
    control.setBounds(0, 40, 100, 20)

    assertEquals(listOf("run", "flag"), (0..1).map { text(row(it)) })
    assertEquals(false, checked())

    choose(0)
    // Choosing while the popup is hidden does nothing.
    assertEquals(0, control.chosen)
    press()
    assertEquals(Point(0, 60), popupLocation())
    choose(0)
    // Choosing the button row while shown fires its click.
    assertEquals(1, clicks[0])
    press()
    press()
    choose(1)
    assertTrue(toggle.isChecked.value)
    assertEquals(true, checked())
    // The toggle choice checked it, the rendered checkbox follows, and both choices have now
    // reached mySetItemChosen.
    assertEquals(2, control.chosen)
    press()
    press()
    press()
    choose(1)
    // Three more presses leave the popup hidden, so the toggle stays checked from the earlier
    // choice.
    assertTrue(toggle.isChecked.value)
  }
}
