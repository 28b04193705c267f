/*
 * Tracks, per class, which debug key names exist and which are switched on. extractDebugKeys reads
 * names from DebugKey annotations on a class's declared methods, and registerKeys merges them into
 * that class's registered set. debugOn stores the active names and sets the class's flag, and
 * debugOff clears both. isDebugged needs the flag set and the name active, where an active empty
 * string matches any name. Each map is recreated lazily whenever it is found null.
 */
package com.welvinia.mineresetlite.logging.debug;

import com.welvinia.mineresetlite.logging.DebugLog;
import com.welvinia.mineresetlite.remap.Counter;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DebugRegistry {
   /**
    * Registered key names per class; these sets only grow, through registerKeys.
    */
   private static Map<Class, Set<String>> keysByClass = new HashMap<>();
   /**
    * Per-class on/off flag; a class with no entry counts as off.
    */
   private static Map<Class, Boolean> debugFlags = new HashMap<>();
   /**
    * Names switched on per class; debugOn replaces the whole set rather than adding to it.
    */
   private static Map<Class, Set<String>> activeKeysByClass = new HashMap<>();
   public static int depth;
   private static final String[] labels = new String[]{"", ""};
   private static boolean isFlagSet(Class key) {
      if(debugFlags == null) {
         debugFlags = new HashMap<>();
      }

      return debugFlags.containsKey(key)?debugFlags.get(key):false;
   }

   private static boolean setDebugFlag(Class key, boolean flag) {
      if(debugFlags == null) {
         debugFlags = new HashMap<>();
      }

      debugFlags.put(key, flag);
      return flag;
   }

   /**
    * Replaces the class's active set; with names ("", "a") only "" is kept, since it already
    * covers "a".
    */
   private static void addActiveKeys(Class key, String... names) {
      Set<String> active = new HashSet<>();
      List<String> namesList = Arrays.asList(names);
      // an empty key stands for every key of the class
      if(namesList.contains("")) {
         active.add("");
      } else {
         active.addAll(namesList);
      }

      if(activeKeysByClass == null) {
         activeKeysByClass = new HashMap<>();
      }

      activeKeysByClass.put(key, active);
   }

   private static void removeActiveKeys(Class key) {
      if(activeKeysByClass == null) {
         activeKeysByClass = new HashMap<>();
      }

      activeKeysByClass.remove(key);
   }

   /**
    * For an unknown class, it stores and returns a new empty set, so the result is never null and
    * callers may change it in place.
    */
   public static Set<String> getActiveKeys(Class key) {
      activeKeysByClass = activeKeysByClass == null?new HashMap<>():activeKeysByClass;
      Set<String> actives = activeKeysByClass.get(key);
      if(actives == null) {
         actives = new HashSet<>();
         activeKeysByClass.put(key, actives);
      }

      return actives;
   }

   /**
    * Adds keys to the class's registered set, creating the set on first use, and returns that
    * stored set itself.
    */
   public static Set<String> registerKeys(Class key, Set<String> keys) {
      Set<String> registered = (keysByClass = keysByClass == null?new HashMap<>():keysByClass).get(key);
      if(registered == null) {
         registered = new HashSet<>();
         keysByClass.put(key, registered);
      }

      registered.addAll(keys);
      if(depth != 0) {
         Counter.value++;
      }

      return registered;
   }

   public static Set<String> getKeys(Class key) {
      keysByClass = keysByClass == null?new HashMap<>():keysByClass;
      Set<String> registered = keysByClass.get(key);
      if(registered == null) {
         registered = new HashSet<>();
         keysByClass.put(key, registered);
      }

      return registered;
   }

   public static void debugOn(Class key, String... keys) {
      addActiveKeys(key, keys);
      setDebugFlag(key, true);
   }

   public static void debugOff(Class key) {
      removeActiveKeys(key);
      setDebugFlag(key, false);
   }

   public static boolean isDebugged(Class key, String keyName) {
      Set<String> actives = getActiveKeys(key);
      if(actives == null) {
         return false;
      }

      // an empty active key matches every key name
      boolean ret = actives.contains("") || actives.contains(keyName);
      // After debugOn(C, "a"), isDebugged(C, "a") is true and isDebugged(C, "b") is false; after
      // debugOff(C), both are false.
      return isFlagSet(key) ? ret : false;
   }

   public static Set<String> extractDebugKeys(Class key) {
      Set<String> debugKeys = new HashSet<>();

      Set<Method> methods;
      Method[] declaredMethods;
      try {
         declaredMethods = key.getDeclaredMethods();
         // A capacity equal to the method count with load factor 1 lets every method be added
         // without the set resizing.
         methods = new HashSet<>(declaredMethods.length, 1.0F);
         methods.addAll(Arrays.asList(declaredMethods));
      } catch (NoClassDefFoundError e) {
         // If a type referenced by the class's methods can't be loaded, it logs and falls back to
         // the keys already registered for the class.
         DebugLog.LOGGER.severe(labels[1] + key.getSimpleName() + labels[0]);
         return getKeys(key);
      }

      for(Method method : methods) {
         // Bridge and synthetic methods are skipped, so only methods written in the class itself
         // are read.
         if(method.isBridge() || method.isSynthetic()) {
            continue;
         }

         DebugKey debugKeyAnnotation = method.getAnnotation(DebugKey.class);
         if(debugKeyAnnotation == null) {
            continue;
         }

         // Repeated keys collapse in the set; an annotation without a key argument contributes the
         // empty string.
         debugKeys.add(debugKeyAnnotation.key());
      }

      if(Counter.value != 0) {
         depth++;
      }

      return debugKeys;
   }

   /**
    * Reads the annotated keys of source and registers them under keyClass, which need not be the
    * same class.
    */
   public static Set<String> registerKeys(Class keyClass, Class source) {
      return registerKeys(keyClass, extractDebugKeys(source));
   }
}
