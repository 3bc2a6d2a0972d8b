/*
 * Sets the combo's text from the entry at a fixed index.
 */
package com.jetbrains.rd.ui.bedsl.dsl

internal class BeDslComboBindEditTextLambda(private val realTextProperty: com.jetbrains.rd.util.reactive.IProperty<kotlin.String>,
  private val comboBox: com.jetbrains.ide.model.uiautomation.BeComboBox, private val index:
  kotlin.Int) : () -> kotlin.Unit {
  override fun invoke() = updateText()

  private fun updateText() {
    // An out-of-range index or a null entry text falls back to the stored text property.
    comboBox.text.value =
        if (index < 0 || index >= comboBox.values.size) realTextProperty.value
        else (comboBox.values[index].getText() ?: realTextProperty.value)
  }
}
