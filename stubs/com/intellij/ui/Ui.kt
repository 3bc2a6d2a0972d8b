// Stand-in for the IDE platform's hints, colored text component and double-click listener.
package com.intellij.ui

import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Point
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.EventObject
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.UIManager

class HintHint(val originalComponent: JComponent, val originalPoint: Point, val preferredPosition: Short) {
  var showImmediately = false
    private set
  var textBackground: Color? = null
    private set
  var borderColor: Color? = null
    private set

  fun setShowImmediately(value: Boolean) = apply { showImmediately = value }

  fun setTextBg(color: Color) = apply { textBackground = color }

  fun setBorderColor(color: Color) = apply { borderColor = color }
}

interface HintListener : java.util.EventListener {
  fun hintHidden(event: EventObject)
}

open class LightweightHint(val component: JComponent) {
  private val listeners = ArrayList<HintListener>()

  var isVisible = false
    private set
  var hintHint: HintHint? = null
    private set

  fun addHintListener(listener: HintListener) { listeners.add(listener) }

  fun removeHintListener(listener: HintListener) { listeners.remove(listener) }

  /**
   * The parent is ignored: unlike the platform hint, which adds its component to a layered pane,
   * this stub only records the hint, moves the component and sets the flag.
   */
  fun show(parent: JComponent, point: Point, hintInfo: HintHint) {
    hintHint = hintInfo
    component.location = point
    isVisible = true
  }

  fun hide() {
    if (!isVisible) return
    isVisible = false
    ArrayList(listeners).forEach { it.hintHidden(EventObject(this)) }
  }
}

/** Paints an optional icon followed by the appended text. */
open class SimpleColoredComponent : JComponent() {
  private val text = StringBuilder()

  var icon: Icon? = null
    set(value) { field = value; revalidate(); repaint() }

  init {
    font = UIManager.getFont("Label.font")
  }

  fun clear() {
    text.setLength(0)
    icon = null
  }

  /**
   * Fragments are painted as one plain string, unlike the platform component, which paints each
   * fragment with its own text attributes.
   */
  fun append(fragment: String) {
    text.append(fragment)
    revalidate()
    repaint()
  }

  fun getCharSequence(): CharSequence = text

  override fun getPreferredSize(): Dimension {
    val metrics = getFontMetrics(font)
    val iconWidth = icon?.let { it.iconWidth + ICON_GAP } ?: 0
    return Dimension(iconWidth + metrics.stringWidth(text.toString()) + insets.left + insets.right,
                     maxOf(metrics.height, icon?.iconHeight ?: 0) + insets.top + insets.bottom)
  }

  override fun paintComponent(g: Graphics) {
    if (isOpaque) {
      g.color = background
      g.fillRect(0, 0, width, height)
    }
    var x = insets.left
    icon?.let { it.paintIcon(this, g, x, insets.top); x += it.iconWidth + ICON_GAP }
    g.color = foreground
    g.font = font
    g.drawString(text.toString(), x, insets.top + g.fontMetrics.ascent)
  }

  private companion object {
    const val ICON_GAP = 2
  }
}

abstract class DoubleClickListener {
  protected abstract fun onDoubleClick(event: MouseEvent): Boolean

  fun installOn(component: JComponent) {
    component.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        if (e.clickCount == 2 && onDoubleClick(e)) e.consume()
      }
    })
  }
}
