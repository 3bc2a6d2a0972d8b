// Stand-in for the IDE platform's text attribute keys: one key per external name, with an optional fallback.
package com.intellij.openapi.editor.colors

class TextAttributesKey private constructor(val externalName: String) {
  var fallbackAttributeKey: TextAttributesKey? = null
    private set

  override fun toString() = externalName

  companion object {
    private val keys = HashMap<String, TextAttributesKey>()

    fun createTextAttributesKey(externalName: String): TextAttributesKey =
      synchronized(keys) { keys.getOrPut(externalName) { TextAttributesKey(externalName) } }

    /** A key that already has a fallback keeps it. */
    fun createTextAttributesKey(externalName: String, fallback: TextAttributesKey?): TextAttributesKey =
      createTextAttributesKey(externalName).also { if (it.fallbackAttributeKey == null) it.fallbackAttributeKey = fallback }
  }
}
