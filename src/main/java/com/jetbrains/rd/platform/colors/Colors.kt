/*
 * Converts a model color to an AWT Color, keeping its alpha.
 */
package com.jetbrains.rd.platform.colors

import com.jetbrains.ide.model.uiautomation.BeColor
import java.awt.Color

fun BeColor.toColor() = Color(red, green, blue, alpha)
