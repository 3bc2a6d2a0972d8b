/*
 * Tests the lambdas behind combo box bindings: picking the selected index for an edited value,
 * picking the edit text for an index, and mapping enum values and strings to combo entries. Each
 * binding lambda is built and invoked at once, and the test then reads the combo box's properties.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeSpacer
import com.jetbrains.ide.model.uiautomation.OrderBy
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class BeDslComboLambdasTest {
  @Test
  fun `edit index picks the known value, else -1 when editable, else 0`() {
    val values = ViewableList<String>().apply { addAll(listOf("a", "b")) }
    val comboBox = BeComboBox(listOf(label("a"), label("b")))
    // "b" is at index 1 of the values, so index 1 is selected.
    BeDslComboBindEditIndexLambda({ it }, "b", comboBox, values)()
    assertEquals(1, comboBox.selectedIndex.value)
    comboBox.isEditable.value = true
    // "z" is not among the values. While the box is editable, -1 marks text that matches no entry.
    BeDslComboBindEditIndexLambda({ it }, "z", comboBox, values)()
    assertEquals(-1, comboBox.selectedIndex.value)
    comboBox.isEditable.value = false
    // The same unknown value with the box not editable falls back to the first entry.
    BeDslComboBindEditIndexLambda({ it }, "z", comboBox, values)()
    assertEquals(0, comboBox.selectedIndex.value)
  }

  @Test
  fun `edit text takes the control's text, else the property`() {
    // Index 0 is a label with text, and index 1 is a spacer with none. Indices 2 and -1 fall
    // outside the list.
    val comboBox = BeComboBox(listOf(label("a"), BeSpacer()))
    val typed = Property("typed")
    BeDslComboBindEditTextLambda(typed, comboBox, 0)()
    assertEquals("a", comboBox.text.value)
    BeDslComboBindEditTextLambda(typed, comboBox, 1)()
    assertEquals("typed", comboBox.text.value)
    // Clearing the text first shows that the lambda writes "typed" again, rather than the old
    // value simply remaining.
    comboBox.text.value = ""
    BeDslComboBindEditTextLambda(typed, comboBox, 2)()
    assertEquals("typed", comboBox.text.value)
    comboBox.text.value = ""
    BeDslComboBindEditTextLambda(typed, comboBox, -1)()
    assertEquals("typed", comboBox.text.value)
  }

  @Test
  fun `enum and label lambdas`() {
    assertEquals("DESC", BeDslComboComboboxFromEnumLambda1(OrderBy.DESC))
    // The second lambda wraps the mapped string in a label, so the test reads the label's text.
    assertEquals("desc", (BeDslComboComboboxFromEnumLambda2 { it.name.lowercase() }(OrderBy.DESC) as BeLabel).text.value)
    assertEquals("x", (BeDslEditableComboboxLambda1("x") as BeLabel).text.value)
    assertEquals("x", BeDslEditableComboboxLambda2("x"))
  }
}
