/*
 * Bundles a cell's state flags with optional row and column indices.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

/**
 * Row and column default to -1; highlighting defaults to false.
 */
data class RdCellSettings(val isEnabled:Boolean, val isSelected:Boolean, val hasFocus:Boolean, val isEditor:Boolean, val applyHighlighting:Boolean = false, val row:Int = -1, val column:Int = -1)
