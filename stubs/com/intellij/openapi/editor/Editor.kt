// Stand-in for the IDE platform's editor: the host hands in an editor with its caret.
package com.intellij.openapi.editor

import javax.swing.JComponent

interface Editor {
  val caretModel: CaretModel
  val contentComponent: JComponent
}

interface CaretModel {
  val logicalPosition: LogicalPosition
}

data class LogicalPosition(val line: Int, val column: Int)
