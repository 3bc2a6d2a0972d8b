package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.BeToggleButton

fun label(text: String) = BeLabel(text)

/** The text a control shows, looking through buttons and styles to their content; null for controls without text. */
fun BeControl.getText(): String? = when (this) {
  is BeLabel -> text.value
  is BeRichText -> text.valueOrNull
  is BeButton -> content.getText()
  is BeToggleButton -> content.getText()
  is BeStyleControl -> content.getText()
  else -> null
}
