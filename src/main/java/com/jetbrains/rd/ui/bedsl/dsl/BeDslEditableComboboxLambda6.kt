/*
 * Echoes the string back, so the declared nullable return never yields null here.
 */
package com.jetbrains.rd.ui.bedsl.dsl

internal object BeDslEditableComboboxLambda6 : (kotlin.String) -> kotlin.String? {
  override fun invoke(it: kotlin.String) = it
}
