/*
 * Fixed choices used by the control model. BeAlignment picks a BorderLayout side in
 * BeControlsRenderer, OrderBy is the order part of a SortKey, and BeHintDisplayFlags are gathered
 * in an EnumSet that the hint builder turns into HintManager flags.
 */
package com.jetbrains.ide.model.uiautomation

enum class BeAlignment { Left, Center, Right }

enum class BeButtonStyle { TEXT, ICON_TEXT, ICON, HYBRID, HYBRID_TEXT_ONLY, DEFAULT, NO_BORDER }

enum class ControlVisibility { Visible, Hidden }

enum class DoubleClickBehavior { DEFAULT_IDE, NAVIGATE }

enum class OrderBy { ASC, DESC, UNSORTED }

enum class BePosition { TOP, BOTTOM, RIGHT, LEFT }

enum class BeHintDisplayFlags {
  UpdateByScrolling, HideByEscape, DontConsumeEscape, HideByAnyKey, HideIfOutOfEditor, HideByMouseover,
  HideByTextChange, HideByScrolling, HideByCaretMove, HideByLookupItemChange, HideByOtherHint
}

enum class ChildOffsetSize { DEFAULT }

enum class BeScrollSettings { DO_NOT_AUTOSCROLL }

enum class BeShowBorders { All }

enum class BeTreeSelection { Single }
