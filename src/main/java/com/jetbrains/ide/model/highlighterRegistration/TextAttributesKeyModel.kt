/*
 * Names text attribute keys by external name; the IDEA kind can name a fallback key.
 */
package com.jetbrains.ide.model.highlighterRegistration

open class TextAttributesKeyModel(val externalName: String)

class IdeaTextAttributesKey(externalName: String, val fallback: TextAttributesKeyModel?) : TextAttributesKeyModel(externalName)
