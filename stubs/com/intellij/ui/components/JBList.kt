// Stand-in for the IDE platform's list.
package com.intellij.ui.components

import javax.swing.DefaultListModel
import javax.swing.JList

open class JBList<T> : JList<T>() {
  companion object {
    fun <T> createDefaultListModel(vararg items: T) = DefaultListModel<T>().apply { items.forEach(::addElement) }
  }
}
