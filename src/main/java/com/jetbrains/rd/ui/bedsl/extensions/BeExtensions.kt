/*
 * Wraps a string in a plain label control, just as label() does.
 */
package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.rd.ui.bedsl.dsl.label

fun String.getBeLabel() = label(this)
