/*
 * Wraps each string in a control by passing it to label.
 */
package com.jetbrains.rd.ui.bedsl.dsl

internal object BeDslEditableComboboxLambda1
  : (kotlin.String) -> com.jetbrains.ide.model.uiautomation.BeControl? {
  override fun invoke(it: kotlin.String) = label(it)
}
