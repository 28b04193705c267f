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
   private static Map<Class, Set<String>> keysByClass = new HashMap<>();
   private static Map<Class, Boolean> debugFlags = new HashMap<>();
   private static Map<Class, Set<String>> activeKeysByClass = new HashMap<>();
   public static int depth;
   private static final String[] labels = new String[]{"", ""};
   private static boolean isFlagSet(Class key) {
      try {
         if(debugFlags == null) {
            debugFlags = new HashMap();
         }

         return debugFlags.containsKey(key)?((Boolean)debugFlags.get(key)).booleanValue():false;
      } catch (RuntimeException e) {
         throw e;
      }
   }

   private static boolean setDebugFlag(Class key, boolean flag) {
      try {
         if(debugFlags == null) {
            debugFlags = new HashMap();
         }

         debugFlags.put(key, Boolean.valueOf(flag));
         return flag;
      } catch (RuntimeException e) {
         throw e;
      }
   }

   private static void addActiveKeys(Class key, String... names) {
      HashSet active = new HashSet();
      List namesList = Arrays.asList(names);
      try {
         // an empty key stands for every key of the class
         if(namesList.contains("")) {
            active.add("");
         } else {
            active.addAll(namesList);
         }
      } catch (RuntimeException e) {
         throw e;
      }

      try {
         if(activeKeysByClass == null) {
            activeKeysByClass = new HashMap();
         }
      } catch (RuntimeException e) {
         throw e;
      }

      activeKeysByClass.put(key, active);
   }

   private static void removeActiveKeys(Class key) {
      try {
         if(activeKeysByClass == null) {
            activeKeysByClass = new HashMap();
         }
      } catch (RuntimeException e) {
         throw e;
      }

      activeKeysByClass.remove(key);
   }

   public static Set<String> getActiveKeys(Class key) {
      activeKeysByClass = activeKeysByClass == null?new HashMap():activeKeysByClass;
      Set actives = (Set)activeKeysByClass.get(key);
      try {
         if(actives == null) {
            actives = new HashSet();
            activeKeysByClass.put(key, actives);
         }
      } catch (RuntimeException e) {
         throw e;
      }

      actives = (Set)activeKeysByClass.get(key);
      return actives;
   }

   public static Set<String> registerKeys(Class key, Set<String> keys) {
      Set<String> registered = (keysByClass = keysByClass == null?new HashMap():keysByClass).get(key);
      try {
         if(registered == null) {
            registered = new HashSet<>();
            keysByClass.put(key, registered);
         }
      } catch (RuntimeException e) {
         throw e;
      }

      registered.addAll(keys);
      if(depth != 0) {
         Counter.value++;
      }

      return registered;
   }

   public static Set<String> getKeys(Class key) {
      keysByClass = keysByClass == null?new HashMap():keysByClass;
      Set<String> registered = keysByClass.get(key);
      try {
         if(registered == null) {
            registered = new HashSet<>();
            keysByClass.put(key, registered);
         }
      } catch (RuntimeException e) {
         throw e;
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
      Set actives = getActiveKeys(key);
      try {
         if(actives == null) {
            return false;
         }
      } catch (RuntimeException e) {
         throw e;
      }

      // an empty active key matches every key name
      boolean ret = actives.contains("") || actives.contains(keyName);
      ret = isFlagSet(key) ? ret : false;
      return ret;
   }

   public static Set<String> extractDebugKeys(Class key) {
      HashSet annotatedFields = new HashSet();

      Set<Method> fields;
      Method[] declaredMethods;
      try {
         declaredMethods = key.getDeclaredMethods();
         fields = new HashSet<>(declaredMethods.length, 1.0F);
         fields.addAll(Arrays.asList(declaredMethods));
      } catch (NoClassDefFoundError e) {
         DebugLog.LOGGER.severe(labels[1] + key.getSimpleName() + labels[0]);
         return getKeys(key);
      }

      for(Method field : fields) {
         if(field.isBridge() || field.isSynthetic()) {
            continue;
         }

         DebugKey debugKeyAnnotation = field.getAnnotation(DebugKey.class);
         if(debugKeyAnnotation == null) {
            continue;
         }

         annotatedFields.add(debugKeyAnnotation.key());
      }

      if(Counter.value != 0) {
         depth++;
      }

      return annotatedFields;
   }

   public static Set<String> registerKeys(Class keyClass, Class source) {
      Set keys = extractDebugKeys(source);
      return registerKeys(keyClass, keys);
   }
}
