/*
 * Maps icon models to Swing icons, with one host per project kept in a shared map. Each host
 * caches icons by model.
 */
package com.jetbrains.rd.ui.icons

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.IconModel
import javax.swing.Icon
import javax.swing.ImageIcon

/** Turns icon models into icons loaded from the class path. */
class RdIconHost private constructor() {
  private val icons = HashMap<IconModel, Icon?>()

  /**
   * Class.getResource resolves a path without a leading slash against RdIconHost's package. A
   * missing resource gives null, which getOrPut treats as absent, so it is looked up again on the
   * next call.
   */
  fun toIcon(model: IconModel?): Icon? = model?.let { icons.getOrPut(it) { RdIconHost::class.java.getResource(it.path)?.let(::ImageIcon) } }

  companion object {
    private val hosts = HashMap<Project, RdIconHost>()

    /**
     * The shared map is read and filled under its own lock, so callers on different threads get
     * the same host for a project.
     */
    fun getInstance(project: Project) = synchronized(hosts) { hosts.getOrPut(project) { RdIconHost() } }
  }
}
