/*
 * Turns TextAttributesKeyModel values into platform TextAttributesKey instances and caches one
 * result per model. On the first register call it walks the attribute descriptors of every
 * ColorSettingsPage extension. After that it resolves each model recursively, building its
 * fallback chain first and then attaching the fallback to the named key. When a named key already
 * holds a different fallback, a warning is logged with both chains as text. The message pieces
 * come from packed string data in the companion, which is decoded on first use and cached by
 * index.
 */
package com.jetbrains.rd.platform.daemon

import com.intellij.application.options.colors.ColorSettingsUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.options.colors.ColorSettingsPage
import com.jetbrains.ide.model.highlighterRegistration.IdeaTextAttributesKey
import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel

class TextAttributesKeysStorage {
  /**
   * HashMap lookups go through the model's equals and hashCode, so equal models share one
   * resulting key.
   */
  private val keysCache = HashMap<TextAttributesKeyModel, TextAttributesKey>()

  /**
   * This is set only after preloadPlatformKeys returns, so if preloading throws, the next register
   * call tries again.
   */
  private var preloadedPlatformKeys = false

  @Suppress("UnstableApiUsage")
  fun register(modelKey: TextAttributesKeyModel): TextAttributesKey {

    if (!preloadedPlatformKeys) {
      preloadPlatformKeys()
      preloadedPlatformKeys = true
    }

    return registerKeysSausage(modelKey)
  }

  private fun preloadPlatformKeys() {
    for (colorSettingsPage in ColorSettingsPage.EP_NAME.extensions) {
      val descriptors = ColorSettingsUtil.getAllAttributeDescriptors(colorSettingsPage)

      // Materializes the descriptors so the keys of every settings page get created
      @Suppress("ReplaceCallWithBinaryOperator")
      descriptors.toList()
    }
  }

  private fun registerKeysSausage(model: TextAttributesKeyModel): TextAttributesKey {
    // A cache hit returns at once, so each model's fallback chain is resolved only once.
    keysCache[model]?.let { return it }

    // Only IdeaTextAttributesKey models can carry a fallback; any other model is created by name
    // alone. Fallbacks are resolved depth first: for A -> B -> C, C is created first, then B with
    // fallback C, then A with fallback B.
    val fallback = (model as? IdeaTextAttributesKey)?.fallback
    val fallbackKey = fallback?.let { registerKeysSausage(it) }

    val result = when {
      fallbackKey == null -> TextAttributesKey.createTextAttributesKey(model.externalName)
      else -> {
        // A key with this name may already exist; it only gets the fallback if it has none yet
        val existingKey = TextAttributesKey.createTextAttributesKey(model.externalName)
        if (existingKey.fallbackAttributeKey == null) TextAttributesKey.createTextAttributesKey(model.externalName, fallbackKey)
        else existingKey
      }
    }

    // The resulting fallback differs from the requested one when the name already had another
    // fallback, for example B requested while D is present. The warning is logged, and the
    // existing key is still cached and returned.
    val detectedFallbackKey = result.fallbackAttributeKey
    if (detectedFallbackKey != null && fallbackKey != null && detectedFallbackKey != fallbackKey) {
      // toInt keeps only the low 32 bits of this literal, which serves as the key for every
      // decryptString call below.
      val stringKey = 82453396255111L.toInt()
      val resultSausage = printKeysSausage(result)
      val fallbackSausage = printKeysSausage(fallbackKey)
      logger.warn(decryptString(-1385934180 - -14984, 1385934180 - 38991, stringKey) + result +
                  decryptString(-1385934180 - -14987, 1385934180 - 20228, stringKey) + resultSausage +
                  decryptString(-1385934180 - -14986, -1385934180 - -20261, stringKey) + fallbackSausage)
    }

    keysCache[model] = result
    return result
  }

  /**
   * Recursion follows fallbackAttributeKey to null, so its depth equals the chain length; the null
   * case supplies the closing piece.
   */
  private fun printKeysSausage(key: TextAttributesKey?): String {
    val stringKey = 97942948223725L.toInt()
    if (key == null) return decryptString(514056540 - 31513, -514056540 - -54007, stringKey)
    val rest = printKeysSausage(key.fallbackAttributeKey)
    return key.toString() + decryptString(514056540 - 31514, 514056540 - 45124, stringKey) + rest
  }

  companion object {
    private val SEGMENT_MASK = intArrayOf(6, 73, 81, 100, 61, 88, 3)

    private val KEY_TABLE = intArrayOf(
      182, 146, 249, 251, 110, 228, 15, 140, 17, 148, 36, 222, 100, 8, 19, 12,
      200, 60, 231, 243, 195, 229, 197, 187, 198, 88, 191, 7, 145, 172, 62, 51,
      193, 160, 127, 153, 24, 4, 158, 93, 232, 9, 74, 163, 155, 33, 94, 30,
      208, 174, 177, 235, 170, 152, 129, 116, 247, 185, 147, 157, 47, 120, 73, 69,
      131, 124, 156, 0, 206, 212, 236, 226, 122, 43, 90, 118, 150, 78, 89, 202,
      26, 223, 87, 242, 133, 211, 184, 50, 91, 71, 99, 65, 113, 54, 219, 57,
      138, 67, 246, 56, 44, 103, 183, 5, 76, 164, 192, 237, 239, 227, 244, 199,
      35, 139, 95, 203, 162, 22, 40, 255, 165, 179, 86, 18, 238, 39, 68, 21,
      85, 213, 92, 27, 14, 3, 128, 58, 171, 29, 96, 97, 241, 80, 31, 79,
      66, 119, 224, 245, 61, 20, 49, 123, 173, 126, 23, 166, 84, 207, 137, 181,
      98, 144, 45, 214, 70, 234, 210, 81, 225, 11, 233, 216, 83, 107, 104, 105,
      52, 82, 1, 2, 111, 55, 34, 250, 149, 115, 230, 77, 16, 169, 13, 132,
      37, 63, 190, 188, 136, 114, 38, 220, 154, 53, 196, 151, 205, 218, 112, 72,
      194, 59, 135, 180, 125, 101, 10, 134, 109, 130, 201, 240, 64, 252, 28, 117,
      204, 167, 32, 46, 221, 253, 142, 25, 141, 42, 6, 143, 176, 75, 178, 41,
      175, 106, 189, 168, 209, 121, 108, 215, 159, 217, 102, 161, 254, 186, 248, 48
    )

    /**
     * This must stay below SEGMENT_MASK, because loadStrings reads that array while the companion
     * is being initialized.
     */
    private val encryptedStrings: Array<String?> = loadStrings()

    private val decryptedStrings = arrayOfNulls<String>(11)

    private val logger: Logger = Logger.getInstance(TextAttributesKeysStorage::class.java)

    // Each block is a run of segments: the first has a fixed length, every later one is prefixed by its length
    private fun loadStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(11)
      var count = 0
      // Each Triple holds the block data, the length of its first segment and an xor value for
      // that block. count runs across both blocks into one array.
      for ((data, firstLength, blockKey) in listOf(Triple("", 8, 81), Triple("", 3, 33))) {
        var start = 0
        var length = firstLength
        while (true) {
          val chars = data.substring(start, start + length).toCharArray()
          for (j in chars.indices) {
            // The mask entry repeats every 7 positions; for block value 81 at j = 0 the char is
            // xored with 81 xor 6 = 87.
            chars[j] = (chars[j].code xor (blockKey xor SEGMENT_MASK[j % 7])).toChar()
          }
          strings[count++] = String(chars).intern()
          start += length
          if (start >= data.length) break
          // The char right after a segment gives the next segment's length and is then skipped.
          length = data[start].code
          start++
        }
      }
      return strings
    }

    private fun decryptString(id: Int, salt: Int, key: Int): String {
      // The index is masked to 16 bits and must fall in 0..10; each string is then decoded only
      // once.
      val index = (id xor key xor 0x7ca6) and 0xffff
      decryptedStrings[index]?.let { return it }
      val chars = encryptedStrings[index]!!.toCharArray()
      // Even and odd positions use separate running keys, taken from the low and high bytes of
      // salt xor key minus the seed and wrapped back into 0..255.
      val seed = KEY_TABLE[chars[0].code and 0xff]
      val mixed = salt xor key
      var evenKey = (mixed and 0xff) - seed
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - seed
      if (oddKey < 0) oddKey += 256
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // After each char is decoded, its key is rotated right by 3 within 8 bits and xored with
          // that char, so every output depends on earlier ones of the same parity.
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      val result = String(chars).intern()
      decryptedStrings[index] = result
      return result
    }
  }
}
