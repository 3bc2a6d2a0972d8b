// Stand-in for the IDE platform's list popups: a popup is open until an item of its list is clicked or it is cancelled.
package com.intellij.openapi.ui.popup

import com.intellij.ui.awt.RelativePoint
import java.awt.Dimension
import java.awt.Point
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JList

interface JBPopup {
  val isVisible: Boolean

  val locationOnScreen: Point

  fun show(point: RelativePoint)

  fun cancel()
}

class LightweightWindowEvent(val popup: JBPopup)

interface JBPopupListener {
  fun onClosed(event: LightweightWindowEvent) {}
}

class JBPopupFactory {
  fun createListPopupBuilder(list: JList<*>) = PopupChooserBuilder(list)

  companion object {
    private val instance = JBPopupFactory()
    fun getInstance() = instance
  }
}

class PopupChooserBuilder(private val list: JList<*>) {
  private var itemChosen: () -> Unit = {}
  private var cancelCallback: () -> Boolean = { true }
  private val listeners = ArrayList<JBPopupListener>()
  var minSize: Dimension? = null
    private set

  fun setItemChoosenCallback(callback: () -> Unit) = apply { itemChosen = callback }

  fun setCancelCallback(callback: () -> Boolean) = apply { cancelCallback = callback }

  fun addListener(listener: JBPopupListener) = apply { listeners.add(listener) }

  fun setMinSize(size: Dimension) = apply { minSize = size }

  fun createPopup(): JBPopup = object : JBPopup {
    override var isVisible = false
    override var locationOnScreen = Point()

    private val chooser = object : MouseAdapter() {
      override fun mouseReleased(e: MouseEvent) {
        itemChosen()
        close()
      }
    }

    // Unlike the platform popup, which opens a window at the point, this stub shows nothing: it
    // only marks itself visible, records the screen point and listens for mouse releases on the
    // list.
    override fun show(point: RelativePoint) {
      isVisible = true
      locationOnScreen = point.screenPoint
      list.addMouseListener(chooser)
    }

    override fun cancel() {
      if (cancelCallback()) close()
    }

    private fun close() {
      if (!isVisible) return
      isVisible = false
      list.removeMouseListener(chooser)
      listeners.forEach { it.onClosed(LightweightWindowEvent(this)) }
    }
  }
}
