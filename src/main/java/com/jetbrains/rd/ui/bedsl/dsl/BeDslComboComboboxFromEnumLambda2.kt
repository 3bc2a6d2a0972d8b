/*
 * Passes the getText result for an enum constant to label and returns its control.
 */
package com.jetbrains.rd.ui.bedsl.dsl

class BeDslComboComboboxFromEnumLambda2(private val getText: (kotlin.Enum<*>) -> kotlin.String)
  : (kotlin.Enum<*>) -> com.jetbrains.ide.model.uiautomation.BeControl? {
  override fun invoke(it: kotlin.Enum<*>) = label(getText(it))
}
