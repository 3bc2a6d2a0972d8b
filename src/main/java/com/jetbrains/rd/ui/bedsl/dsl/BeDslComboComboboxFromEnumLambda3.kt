/*
 * Returns the enum constant's declared name, regardless of any toString override.
 */
package com.jetbrains.rd.ui.bedsl.dsl

object BeDslComboComboboxFromEnumLambda3 : (kotlin.Enum<*>) -> kotlin.String {
  override fun invoke(it: kotlin.Enum<*>) = it.name
}
