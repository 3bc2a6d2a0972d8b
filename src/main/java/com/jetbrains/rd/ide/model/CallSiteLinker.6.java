package com.jetbrains.rd.ide.model;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class CallSiteLinker {
  private static final Object[] values;

  private static final String[] encodedStrings;

  private static final String[] decodedStrings;

  // Decodes the string at the given index once and caches the interned result.
  private static String decodeString(int id, int salt) {
    // Index is the id XORed with 0x2EB7, kept to 16 bits: id 0x2EB7 gives 0 and 0x2EB6 gives 1. It
    // must fall inside both string arrays, or an ArrayIndexOutOfBoundsException is thrown.
    int string_index = (id ^ 0x2EB7) & 0xFFFF;
    // Results are cached per index only, not per salt, so later calls with a different salt get
    // the string from the first call. Without locking, two threads may both decode; each writes
    // the same interned text for the same salt.
    if (decodedStrings[string_index] == null) {
      char c[] = encodedStrings[string_index].toCharArray();
      final int magic;
      // Only the low byte of the first char picks the base value, so an empty encoded string fails
      // here. The first char is still decoded in the loop below.
      switch (c[0] & 0xFF) {
        case 0: magic = 215; break;
        case 1: magic = 239; break;
        case 2: magic = 8; break;
        case 3: magic = 71; break;
        case 4: magic = 136; break;
        case 5: magic = 87; break;
        case 6: magic = 132; break;
        case 7: magic = 101; break;
        case 8: magic = 89; break;
        case 9: magic = 63; break;
        case 10: magic = 254; break;
        case 11: magic = 210; break;
        case 12: magic = 233; break;
        case 13: magic = 216; break;
        case 14: magic = 58; break;
        case 15: magic = 124; break;
        case 16: magic = 127; break;
        case 17: magic = 138; break;
        case 18: magic = 142; break;
        case 19: magic = 26; break;
        case 20: magic = 72; break;
        case 21: magic = 148; break;
        case 22: magic = 44; break;
        case 23: magic = 159; break;
        case 24: magic = 85; break;
        case 25: magic = 55; break;
        case 26: magic = 154; break;
        case 27: magic = 139; break;
        case 28: magic = 250; break;
        case 29: magic = 171; break;
        case 30: magic = 66; break;
        case 31: magic = 77; break;
        case 32: magic = 30; break;
        case 33: magic = 70; break;
        case 34: magic = 152; break;
        case 35: magic = 196; break;
        case 36: magic = 234; break;
        case 37: magic = 174; break;
        case 38: magic = 175; break;
        case 39: magic = 231; break;
        case 40: magic = 238; break;
        case 41: magic = 42; break;
        case 42: magic = 235; break;
        case 43: magic = 187; break;
        case 44: magic = 211; break;
        case 45: magic = 220; break;
        case 46: magic = 242; break;
        case 47: magic = 168; break;
        case 48: magic = 7; break;
        case 49: magic = 28; break;
        case 50: magic = 191; break;
        case 51: magic = 200; break;
        case 52: magic = 94; break;
        case 53: magic = 249; break;
        case 54: magic = 64; break;
        case 55: magic = 181; break;
        case 56: magic = 17; break;
        case 57: magic = 207; break;
        case 58: magic = 213; break;
        case 59: magic = 40; break;
        case 60: magic = 140; break;
        case 61: magic = 116; break;
        case 62: magic = 241; break;
        case 63: magic = 169; break;
        case 64: magic = 190; break;
        case 65: magic = 192; break;
        case 66: magic = 31; break;
        case 67: magic = 166; break;
        case 68: magic = 198; break;
        case 69: magic = 100; break;
        case 70: magic = 153; break;
        case 71: magic = 157; break;
        case 72: magic = 104; break;
        case 73: magic = 229; break;
        case 74: magic = 50; break;
        case 75: magic = 67; break;
        case 76: magic = 186; break;
        case 77: magic = 25; break;
        case 78: magic = 205; break;
        case 79: magic = 41; break;
        case 80: magic = 49; break;
        case 81: magic = 107; break;
        case 82: magic = 197; break;
        case 83: magic = 96; break;
        case 84: magic = 253; break;
        case 85: magic = 180; break;
        case 86: magic = 46; break;
        case 87: magic = 57; break;
        case 88: magic = 86; break;
        case 89: magic = 209; break;
        case 90: magic = 2; break;
        case 91: magic = 178; break;
        case 92: magic = 150; break;
        case 93: magic = 38; break;
        case 94: magic = 102; break;
        case 95: magic = 158; break;
        case 96: magic = 27; break;
        case 97: magic = 219; break;
        case 98: magic = 16; break;
        case 99: magic = 165; break;
        case 100: magic = 224; break;
        case 101: magic = 182; break;
        case 102: magic = 108; break;
        case 103: magic = 227; break;
        case 104: magic = 90; break;
        case 105: magic = 149; break;
        case 106: magic = 133; break;
        case 107: magic = 92; break;
        case 108: magic = 230; break;
        case 109: magic = 244; break;
        case 110: magic = 222; break;
        case 111: magic = 56; break;
        case 112: magic = 76; break;
        case 113: magic = 155; break;
        case 114: magic = 84; break;
        case 115: magic = 11; break;
        case 116: magic = 93; break;
        case 117: magic = 29; break;
        case 118: magic = 110; break;
        case 119: magic = 129; break;
        case 120: magic = 177; break;
        case 121: magic = 225; break;
        case 122: magic = 120; break;
        case 123: magic = 15; break;
        case 124: magic = 228; break;
        case 125: magic = 193; break;
        case 126: magic = 10; break;
        case 127: magic = 179; break;
        case 128: magic = 135; break;
        case 129: magic = 243; break;
        case 130: magic = 162; break;
        case 131: magic = 130; break;
        case 132: magic = 24; break;
        case 133: magic = 53; break;
        case 134: magic = 83; break;
        case 135: magic = 61; break;
        case 136: magic = 91; break;
        case 137: magic = 123; break;
        case 138: magic = 183; break;
        case 139: magic = 237; break;
        case 140: magic = 69; break;
        case 141: magic = 117; break;
        case 142: magic = 201; break;
        case 143: magic = 115; break;
        case 144: magic = 14; break;
        case 145: magic = 81; break;
        case 146: magic = 163; break;
        case 147: magic = 170; break;
        case 148: magic = 204; break;
        case 149: magic = 5; break;
        case 150: magic = 95; break;
        case 151: magic = 255; break;
        case 152: magic = 23; break;
        case 153: magic = 236; break;
        case 154: magic = 75; break;
        case 155: magic = 12; break;
        case 156: magic = 36; break;
        case 157: magic = 22; break;
        case 158: magic = 172; break;
        case 159: magic = 47; break;
        case 160: magic = 33; break;
        case 161: magic = 246; break;
        case 162: magic = 80; break;
        case 163: magic = 60; break;
        case 164: magic = 105; break;
        case 165: magic = 240; break;
        case 166: magic = 147; break;
        case 167: magic = 109; break;
        case 168: magic = 206; break;
        case 169: magic = 0; break;
        case 170: magic = 35; break;
        case 171: magic = 203; break;
        case 172: magic = 214; break;
        case 173: magic = 160; break;
        case 174: magic = 137; break;
        case 175: magic = 6; break;
        case 176: magic = 32; break;
        case 177: magic = 185; break;
        case 178: magic = 199; break;
        case 179: magic = 188; break;
        case 180: magic = 13; break;
        case 181: magic = 48; break;
        case 182: magic = 51; break;
        case 183: magic = 54; break;
        case 184: magic = 125; break;
        case 185: magic = 195; break;
        case 186: magic = 248; break;
        case 187: magic = 128; break;
        case 188: magic = 103; break;
        case 189: magic = 202; break;
        case 190: magic = 144; break;
        case 191: magic = 141; break;
        case 192: magic = 151; break;
        case 193: magic = 121; break;
        case 194: magic = 43; break;
        case 195: magic = 113; break;
        case 196: magic = 145; break;
        case 197: magic = 112; break;
        case 198: magic = 212; break;
        case 199: magic = 217; break;
        case 200: magic = 184; break;
        case 201: magic = 218; break;
        case 202: magic = 245; break;
        case 203: magic = 114; break;
        case 204: magic = 156; break;
        case 205: magic = 59; break;
        case 206: magic = 134; break;
        case 207: magic = 223; break;
        case 208: magic = 74; break;
        case 209: magic = 21; break;
        case 210: magic = 73; break;
        case 211: magic = 252; break;
        case 212: magic = 176; break;
        case 213: magic = 251; break;
        case 214: magic = 194; break;
        case 215: magic = 20; break;
        case 216: magic = 119; break;
        case 217: magic = 97; break;
        case 218: magic = 98; break;
        case 219: magic = 111; break;
        case 220: magic = 78; break;
        case 221: magic = 146; break;
        case 222: magic = 3; break;
        case 223: magic = 45; break;
        case 224: magic = 161; break;
        case 225: magic = 167; break;
        case 226: magic = 52; break;
        case 227: magic = 79; break;
        case 228: magic = 106; break;
        case 229: magic = 88; break;
        case 230: magic = 232; break;
        case 231: magic = 39; break;
        case 232: magic = 164; break;
        case 233: magic = 173; break;
        case 234: magic = 118; break;
        case 235: magic = 82; break;
        case 236: magic = 37; break;
        case 237: magic = 143; break;
        case 238: magic = 18; break;
        case 239: magic = 68; break;
        case 240: magic = 189; break;
        case 241: magic = 65; break;
        case 242: magic = 126; break;
        case 243: magic = 247; break;
        case 244: magic = 99; break;
        case 245: magic = 34; break;
        case 246: magic = 4; break;
        case 247: magic = 9; break;
        case 248: magic = 131; break;
        case 249: magic = 221; break;
        case 250: magic = 19; break;
        case 251: magic = 208; break;
        case 252: magic = 122; break;
        case 253: magic = 62; break;
        case 254: magic = 1; break;
        case 255: default: magic = 226;
      }

      int partial_magic = magic;
      // Even-position key is the salt's low byte minus the base value, wrapped into 0..255. Salt
      // low byte 10 with base 215 gives 10 - 215 + 256 = 51.
      int evenKey = (salt & 0xFF) - partial_magic;
      if (evenKey < 0) {
        evenKey += 256;
      }

      // Odd-position key uses bits 8..15 of the salt, wrapped the same way. Salt bits above 15
      // never matter.
      int oddKey = ((salt & 0xFFFF) >>> 8) - partial_magic;
      if (oddKey < 0) {
        oddKey += 256;
      }

      // Even and odd characters use separate rolling keys fed back from the decoded text.
      for (int i = 0; i < c.length; i++) {
        int key;
        if (i % 2 == 0) {
          c[i] = (char) (c[i] ^ evenKey);
          // With the key in 0..255, the shift pair followed by the 0xFF mask rotates it right by 3
          // bits: 0x33 becomes 0x66. That value is then XORed with the decoded char. Only the
          // char's low byte survives the mask, and only the low 8 bits of each char ever change.
          key = (evenKey >>> 3 | evenKey << 5) ^ c[i];
          evenKey = key & 0xFF;
        } else {
          c[i] = (char) (c[i] ^ oddKey);
          key = (oddKey >>> 3 | oddKey << 5) ^ c[i];
          oddKey = key & 0xFF;
        }
      }

      // Interning makes repeated lookups return one shared instance.
      decodedStrings[string_index] = (new String(c)).intern();
    }

    return decodedStrings[string_index];
  }

  /**
   * Finds static method "a" once and keeps the result in cell 0. A failed lookup is stored too, so
   * every later call rethrows the same LinkageError instead of retrying.
   */
  private static java.lang.invoke.MethodHandle decoderHandle() {
    CallSiteLinker.Linkage linkage = CallSiteLinker.Linkage.cells.get(0);
    if (linkage == null) {
      try {
        java.lang.invoke.MethodHandle m = java.lang.invoke.MethodHandles.lookup().findStatic(CallSiteLinker.class, "a", CallSiteLinker.decoderType());
        // keep stores only if the cell is still empty. A thread that loses the race gets the
        // winner's entry, so all callers see one handle or one error.
        linkage = CallSiteLinker.Linkage.keep(0, m, null);
      } catch (ReflectiveOperationException e) {
        // The reflective exception becomes the matching LinkageError before it is stored.
        linkage = CallSiteLinker.Linkage.keep(0, null, CallSiteLinker.Linkage.failure(e));
      } catch (LinkageError e) {
        linkage = CallSiteLinker.Linkage.keep(0, null, e);
      }
    }

    return (java.lang.invoke.MethodHandle) linkage.get();
  }

  private static java.lang.invoke.MethodType decoderType() {
    // Shape (Lookup, MutableCallSite, String, MethodType, Object[]) returning Object. It must
    // match the declaration of "a" exactly, or findStatic fails.
    Class<?>[] paramArray = {java.lang.invoke.MethodHandles.Lookup.class, java.lang.invoke.MutableCallSite.class, java.lang.String.class, java.lang.invoke.MethodType.class, java.lang.Object[].class};
    return java.lang.invoke.MethodType.methodType(Object.class, paramArray);
  }

  // Holds a linked handle, or the linkage error to rethrow on every use.
  private static final class Linkage {
    static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinker.Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(1);

    final Object value;

    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * Returns what the cell holds after the attempt, which may be another thread's entry rather
     * than the one built here.
     */
    static CallSiteLinker.Linkage keep(int i, Object value, LinkageError error) {
      cells.compareAndSet(i, null, new CallSiteLinker.Linkage(value, error));
      return cells.get(i);
    }

    Object get() {
      if (error != null) throw error;
      return value;
    }

    /**
     * Bootstrap result must be a CallSite whose target type equals args[2], so args[2] must be the
     * expected MethodType. Errors pass through unchanged; any other throwable is wrapped in
     * BootstrapMethodError.
     */
    static Object site(java.lang.invoke.MethodHandle m, Object... args) {
      try {
        Object returnValue = m.invokeWithArguments(args);
        if (!(returnValue instanceof java.lang.invoke.CallSite)) throw new ClassCastException();
        java.lang.invoke.CallSite returnCallSite = (java.lang.invoke.CallSite) returnValue;
        if (!returnCallSite.getTarget().type().equals(args[2])) throw new java.lang.invoke.WrongMethodTypeException();
        return returnCallSite;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Handle must take at least two parameters with a Lookup first. args[2] must be a Class, and
     * the result is converted to it through an identity handle. A result that cannot convert ends
     * as BootstrapMethodError.
     */
    static Object constant(java.lang.invoke.MethodHandle m, Object... args) {
      try {
        java.lang.invoke.MethodType t = m.type();
        if (t.parameterCount() < 2 || t.parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) throw new BootstrapMethodError();
        return java.lang.invoke.MethodHandles.identity((java.lang.Class<?>) args[2]).invoke(m.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * If the cause is already a LinkageError it is returned as is. Otherwise the exception kind
     * picks the error: access, method and field failures map to their Error counterparts, and
     * anything else becomes IncompatibleClassChangeError.
     */
    static LinkageError failure(ReflectiveOperationException e) {
      Throwable cause;
      if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
      LinkageError err = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException) err = new IllegalAccessError(e.getMessage());
      if (e instanceof NoSuchMethodException) err = new NoSuchMethodError(e.getMessage());
      if (e instanceof NoSuchFieldException) err = new NoSuchFieldError(e.getMessage());
      // The cause is the original cause when present, otherwise the reflective exception itself,
      // so the trace is kept.
      err.initCause((cause = e.getCause()) != null ? cause : e);
      return err;
    }

    // Rethrows any throwable without declaring it as checked.
    static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
      throw (T) e;
    }
  }
}
