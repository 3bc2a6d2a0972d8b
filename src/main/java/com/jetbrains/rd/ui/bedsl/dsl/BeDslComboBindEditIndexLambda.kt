/*
 * Parses the stored text into an element and sets the combo's selected index to match it.
 */
package com.jetbrains.rd.ui.bedsl.dsl

internal class BeDslComboBindEditIndexLambda(
  private val elementFromString: (String) -> Any?,
  private val text: String,
  private val comboBox: com.jetbrains.ide.model.uiautomation.BeComboBox,
  private val valueList: com.jetbrains.rd.util.reactive.ViewableList<*>,
) : () -> kotlin.Unit {
  override fun invoke() = updateIndex()

  private fun updateIndex() {
    val o = elementFromString(text)
    comboBox.selectedIndex.value = when {
      valueList.contains(o) -> valueList.indexOf(o)
      // No match: editable boxes get -1, and others fall back to index 0.
      comboBox.isEditable.value -> -1
      else -> 0
    }
  }
}
