package com.jetbrains.rd.ide.model;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Links dynamic call sites to fields and methods found by reflection. Each entry of values holds a
 * String until first use, then the resolved Class, Field or Method, so later lookups by the same
 * key skip resolution.
 */
public class CallSiteLinker {

  private static final Object[] values;
  private static final String[] names;
  private static final String[] decodedStrings;
  private static final String[] stringKeys;

  /**
   * Resolves a class from names[index] on first use and caches it. Any failure, including a class
   * that is not found, is rethrown as a RuntimeException carrying only the message text.
   */
  private static Class loadClass(long name, long desc) {
    int index = decodeString(name, desc);
    Object sourceValue = values[index];
    if ((sourceValue instanceof String))
      try {
        Class linked = Class.forName(names[index]);
        values[index] = linked;
        return linked;
      } catch (Exception e) {
        throw new RuntimeException(e.toString());
      }
    else
      return (Class)sourceValue;
  }

  /**
   * Both name and type must match, and the type is compared with ==, so a field declared with a
   * subtype or supertype is not found. Returns null when nothing matches.
   */
  private static Field findDeclaredField(Class owner, String name, Class fieldType) {
    Field[] fields = owner.getDeclaredFields();
    for (Field f: fields)
      if ((f.getName().equals(name)) && (f.getType() == fieldType))
        return f;
    return null;
  }

  /**
   * Searches depth first through the declared fields, then each superinterface in declaration
   * order. It never visits superclasses.
   */
  private static Field findFieldDeep(Class owner, String name, Class fieldType) {
    Field declared = findDeclaredField(owner, name, fieldType);
    if (declared != null)
      return declared;
    Class[] interfaces = owner.getInterfaces();
    if (interfaces != null) {
      for (int i = 0; i < interfaces.length; i++) {
        Field declaredDeep = findFieldDeep(interfaces[i], name, fieldType);
        if (declaredDeep != null)
          return declaredDeep;
      }
    }
    return null;
  }

  /**
   * The signature is owner, separator, field name, separator, type, where the separator is char 8
   * and the type runs to the end of the string. Owner and type are base-36 keys for loadClass; for
   * example "a" parses to 10.
   */
  public static Field resolveField(long name, long desc) {
    int index = decodeString(name, desc);
    Object sourceValue = values[index];
    if ((sourceValue instanceof String)) {
      String signature = names[index];
      int ps = signature.indexOf(8);
      Class owner = loadClass(Long.parseLong(signature.substring(0, ps), 36), 0L);
      int pf = ps + 1;
      int pt = signature.indexOf(8, pf);
      String fieldName = signature.substring(pf, pt);
      pt++;
      Class fieldType = loadClass(Long.parseLong(signature.substring(pt), 36), 0L);
      Class c = owner;
      // Checks each class in turn: its own fields, then its interfaces, then its superclass.
      // Reaching java.lang.Object without a match throws.
      while (true) {
        Field declared = findDeclaredField(c, fieldName, fieldType);
        if (declared != null) {
          values[index] = declared;
          return declared;
        }
        Class[] interfaces = c.getInterfaces();
        if (interfaces != null) {
          for (int i = 0; i < interfaces.length; i++) {
            Field declaredDeep = findFieldDeep(interfaces[i], fieldName, fieldType);
            if (declaredDeep != null) {
              values[index] = declaredDeep;
              return declaredDeep;
            }
          }
        }
        if (c.getName().equals("java.lang.Object")) {
          StringBuffer text = new StringBuffer();
          text.append("NoSuchFieldException in ").append(owner.getName()).append(' ')
            .append(fieldType.getName()).append(' ').append(fieldName);
          throw new RuntimeException(text.toString());
        }
        c = c.getSuperclass();
        // A null superclass means an interface or a primitive owner. The search continues with the
        // class loaded from the fixed key.
        if (c == null)
          c = loadClass(80442977134861L, 0L);
      } // while
    } // if
    else
      return (Field)sourceValue;
  }

  private static Method findDeclaredMethod(Class owner, String name, Class returnType, int pcount, Class[] ptypes) {
    Method[] methods = owner.getDeclaredMethods();
    for (Method m: methods)
      if (m.getName().equals(name)) {
        if (m.getReturnType() == returnType) {
          Class[] mpt = m.getParameterTypes();
          if (mpt.length == pcount) {
            boolean matched = true;
            for (int i = 0; i < pcount; i++) {
              if (mpt[i] != ptypes[i]) {
                matched = false;
                break;
              }
            } // for
            if (matched)
              return m;
          } // if
        } // if
      } // if
    return null;
  }

  private static Method findMethodDeep(Class owner, String name, Class returnType, int pcount, Class[] ptypes) {
    Method m1 = findDeclaredMethod(owner, name, returnType, pcount, ptypes);
    if (m1 != null)
      return m1;
    Class[] interfaces = owner.getInterfaces();
    if (interfaces != null) {
      for (int i = 0; i < interfaces.length; i++) {
        Method m2 = findMethodDeep(interfaces[i], name, returnType, pcount, ptypes);
        if (m2 != null)
          return m2;
      }
    }
    return null;
  }

  /**
   * The method signature is owner, name, then types that each end with char 8. The last type is
   * the return type.
   */
  public static Method resolveMethod(long name, long desc) {
    int index = decodeString(name, desc);
    Object sourceValue = values[index];
    if ((sourceValue instanceof String)) {
      String signature = names[index];
      int ps = signature.indexOf(8);
      Class owner = loadClass(Long.parseLong(signature.substring(0, ps), 36), 0L);
      int pf = ps + 1;
      int pt = signature.indexOf(8, pf);
      String methodName = signature.substring(pf, pt);
      int ptcount = -1;
      // Counts the separators after the name. For "o\bm\bA\bB\bR\b", ptcount is 3, which gives two
      // parameters and a return type. At least one type must follow the name.
      int p = pt;
      while (true) {
        ptcount++;
        p++;
        p = signature.indexOf(8, p);
        if (p <= -1) break;
      }
      Class[] ptypes = new Class[ptcount - 1];
      Class returnType = null;
      p = pt + 1;
      // the last type in the signature is the return type, the ones before it are parameter types
      for (int i = 0; i < ptcount; i++) {
        pt = signature.indexOf(8, p);
        returnType = loadClass(Long.parseLong(signature.substring(p, pt), 36), 0L);
        if (i < ptcount - 1)
          ptypes[i] = returnType;
        p = pt + 1;
      }
      Class c = owner;
      // All declared methods up the superclass chain are tried before any interface method.
      while (true) {
        Method declared = findDeclaredMethod(c, methodName, returnType, ptcount - 1, ptypes);
        if (declared != null) {
          values[index] = declared;
          return declared;
        }
        if (c.getName().equals("java.lang.Object"))
          break;
        c = c.getSuperclass();
        if (c == null) {
          c = loadClass(80442977134861L, 0L);
          break;
        }
      } // while
      c = owner;
      while (true) {
        Class[] interfaces = c.getInterfaces();
        if (interfaces != null) {
          for (int i = 0; i < interfaces.length; i++) {
            Method declaredDeep = findMethodDeep(interfaces[i], methodName, returnType, ptcount - 1, ptypes);
            if (declaredDeep != null) {
              values[index] = declaredDeep;
              return declaredDeep;
            }
          }
        }
        if (c.getName().equals("java.lang.Object"))
          break;
        c = c.getSuperclass();
        if (c == null)
          c = loadClass(80442977134861L, 0L);
      } // while
      StringBuffer text = new StringBuffer();
      text.append("NoSuchMethodException in ").append(owner.getName()).append(' ')
        .append(returnType.getName()).append(' ').append(methodName).append('(');
      for (int i = 0; i < ptcount - 1; i++) {
        text.append(ptypes[i].getName());
        if (i + 1 < ptcount - 1)
          text.append(", ");
      }
      text.append(')');
      throw new RuntimeException(text.toString());
    } // if
    else
      return (Method)sourceValue;
  }

  public static MethodHandle createHandle(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, MethodType type, long p1, long p2) {
    char kind = name.charAt(0);
    Method method = null;
    Field field = null;
    MethodHandle handle = null;
    MethodType mtype = null;
    try {
      if ((kind == 'N') || (kind == ((char)212)) || (kind == 's') || (kind == 'r')) {
        field = resolveField(p1, p2);
        Class owner = field.getDeclaringClass();
        String n = field.getName();
        Class ft = field.getType();
        if (kind == 'N')
          handle = lookup.findGetter(owner, n, ft);
        else if (kind == ((char)212))
          handle = lookup.findSetter(owner, n, ft);
        else if (kind == 's')
          handle = lookup.findStaticGetter(owner, n, ft);
        else
          handle = lookup.findStaticSetter(owner, n, ft);
      } // if
      else {
        method = resolveMethod(p1, p2);
        Class owner = method.getDeclaringClass();
        String n = method.getName();
        mtype = MethodType.methodType(method.getReturnType(), method.getParameterTypes());
        if (kind == 'T')
          handle = lookup.findVirtual(owner, n, mtype);
        else if (kind == ((char)254))
          handle = lookup.findStatic(owner, n, mtype);
        else
          handle = lookup.findSpecial(owner, n, mtype, owner);
      } // else
      // The site type ends with the two long keys that the target does not take. Dropping them at
      // parameterCount - 2 keeps the handle's arity equal to the site's. For example, a site of
      // (Object, int, long, long) drops at index 2.
      handle = MethodHandles.dropArguments(handle, type.parameterCount() - 2, long.class, long.class);
      return handle;
    } // try
    catch (Exception e) {
      StringBuilder text = new StringBuilder();
      text.append(e.getClass().getName()).append(" : ")
        .append(field != null ? field.toString() : (method != null ? method.toString() : " null ")).append(" : ")
        .append(e.toString());
      throw new RuntimeException(text.toString());
    }
  }

  // first call through a call site: resolves the target, relinks the site and invokes it
  public static Object invokeLinked(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, MethodType type, Object[] args) throws Throwable {
    int i = args.length - 2;
    long p1 = (Long) args[i];
    i++;
    MethodHandle handle = createHandle(lookup, callSite, name, type, p1, ((Long) args[i]).longValue());
    // Later calls go straight to the target. The cast adapts the handle to the site's exact type.
    callSite.setTarget(MethodHandles.explicitCastArguments(handle, type));
    // Performs this first call too. The spreader passes all the arguments, and the two trailing
    // keys are discarded by the handle.
    return (Object) handle.asSpreader(Object[].class, args.length).invoke(args);
  }

  public static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    MutableCallSite callSite = new MutableCallSite(type);
    try {
      // The initial target gathers every call argument into one Object[] after the four fixed
      // leading values.
      MethodHandle init = MethodHandles.insertArguments(bootstrapHandle()
        .asCollector(Object[].class, type.parameterCount()), 0,
        lookup, callSite, name, type);
      callSite.setTarget(MethodHandles.explicitCastArguments(init, type));
      return callSite;
    } catch (Exception e) {
      throw new RuntimeException("com/jetbrains/rd/ide/model/h" + " : " + name + " : " + type.toString(), e);
    }
  }
}
