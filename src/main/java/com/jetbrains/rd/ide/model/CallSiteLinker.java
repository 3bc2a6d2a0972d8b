package com.jetbrains.rd.ide.model;

public class CallSiteLinker {
  private static final Object[] values;
  private static final String[] names;

  // Decodes the encrypted entry selected by the two keys, caches it and returns its index.
  private static int decodeString(long v0, long v1) {
    // v1 is ORed with itself shifted by 48, so its top 16 bits fill both ends.
    long v = v0 ^ (v1 << 48 | v1);
    // The top 18 bits pick the slot and must fall inside both arrays.
    int index = (int)(v >>> 46);
    if (names[index] != null) return index;
    Object o = values[index];
    // Non-String entries never get a cached name, so they reach this check on every call.
    if (!(o instanceof String)) return index;
    int offset = (int)(v >>> 42 & 63);
    switch (offset) {
      case 0: offset = 33; break;
      case 1: offset = 23; break;
      case 2: offset = 4; break;
      case 3: offset = 15; break;
      case 4: offset = 38; break;
      case 5: offset = 26; break;
      case 6: offset = 0; break;
      case 7: offset = 7; break;
      case 8: offset = 18; break;
      case 9: offset = 12; break;
      case 10: offset = 34; break;
      case 11: offset = 39; break;
      case 12: offset = 31; break;
      case 13: offset = 6; break;
      case 14: offset = 56; break;
      case 15: offset = 62; break;
      case 16: offset = 11; break;
      case 17: offset = 25; break;
      case 18: offset = 53; break;
      case 19: offset = 44; break;
      case 20: offset = 24; break;
      case 21: offset = 27; break;
      case 22: offset = 5; break;
      case 23: offset = 55; break;
      case 24: offset = 40; break;
      case 25: offset = 13; break;
      case 26: offset = 9; break;
      case 27: offset = 17; break;
      case 28: offset = 52; break;
      case 29: offset = 47; break;
      case 30: offset = 32; break;
      case 31: offset = 45; break;
      case 32: offset = 10; break;
      case 33: offset = 28; break;
      case 34: offset = 49; break;
      case 35: offset = 3; break;
      case 36: offset = 63; break;
      case 37: offset = 37; break;
      case 38: offset = 1; break;
      case 39: offset = 16; break;
      case 40: offset = 43; break;
      case 41: offset = 14; break;
      case 42: offset = 2; break;
      case 43: offset = 54; break;
      case 44: offset = 50; break;
      case 45: offset = 58; break;
      case 46: offset = 61; break;
      case 47: offset = 57; break;
      case 48: offset = 36; break;
      case 49: offset = 21; break;
      case 50: offset = 8; break;
      case 51: offset = 20; break;
      case 52: offset = 35; break;
      case 53: offset = 46; break;
      case 54: offset = 42; break;
      case 55: offset = 19; break;
      case 56: offset = 60; break;
      case 57: offset = 30; break;
      case 58: offset = 59; break;
      case 59: offset = 41; break;
      case 60: offset = 29; break;
      case 61: offset = 48; break;
      case 62: offset = 51; break;
      default: offset = 22; break;
    }
    int[] shifts = new int[6];
    for (int i = 0; i < 6; i++) {
      // Six 7-bit fields from the low 42 bits, most significant first, each reduced by offset
      // modulo 128 into 0..127; e.g. field 5 with offset 33 gives 5 - 33 + 128 = 100.
      int shift = (int)(v >>> 7 * (5 - i) & 127) - offset;
      if (shift < 0) shift += 128;
      shifts[i] = shift;
    }
    char[] cs = ((String)o).toCharArray();
    for (int i = 0; i < cs.length; i++) {
      // The shifts repeat every six chars.
      int shift = shifts[i % shifts.length];
      // A zero shift ends decoding, so every later char keeps its stored value.
      if (shift == 0) break;
      cs[i] ^= shift;
    }
    names[index] = new String(cs);
    return index;
  }
}
