// Stand-in for the IDE platform's color settings pages.
package com.intellij.openapi.options.colors

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.extensions.ExtensionPointName

class AttributesDescriptor(val displayName: String, val key: TextAttributesKey)

/**
 * Only descriptors here; the platform's page also declares a display name and demo text.
 */
interface ColorSettingsPage {
  val attributeDescriptors: Array<AttributesDescriptor>

  companion object {
    val EP_NAME = ExtensionPointName<ColorSettingsPage>("colorSettingsPage")
  }
}
