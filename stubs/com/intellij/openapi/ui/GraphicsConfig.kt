// Stand-in for the IDE platform's graphics state keeper.
package com.intellij.openapi.ui

import java.awt.Graphics
import java.awt.Graphics2D

/** Remembers the composite and rendering hints of [g] so that [restore] can put them back. */
class GraphicsConfig(g: Graphics) {
  private val graphics = g as Graphics2D
  private val composite = graphics.composite
  private val hints = graphics.renderingHints.clone() as Map<*, *>

  fun restore() {
    graphics.composite = composite
    graphics.setRenderingHints(hints)
  }
}
