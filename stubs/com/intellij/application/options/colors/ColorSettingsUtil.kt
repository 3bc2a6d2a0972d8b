// Stand-in for the IDE platform's color settings helper.
package com.intellij.application.options.colors

import com.intellij.openapi.options.colors.AttributesDescriptor
import com.intellij.openapi.options.colors.ColorSettingsPage

object ColorSettingsUtil {
  fun getAllAttributeDescriptors(page: ColorSettingsPage): List<AttributesDescriptor> = page.attributeDescriptors.toList()
}
