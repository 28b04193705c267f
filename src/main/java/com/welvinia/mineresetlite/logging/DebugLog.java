/*
 * Holds a global debug switch and a shared logger, obtained once from LogFactory when the class
 * first loads.
 */
package com.welvinia.mineresetlite.logging;

import com.welvinia.mineresetlite.logging2.LogFactory;

import java.util.logging.Logger;

public class DebugLog {
   public static boolean DEBUG = false;
   public static Logger LOGGER;
   public static boolean enabled;

   public static void setDebug(boolean debug) {
      DEBUG = debug;
   }

   static {
      LOGGER = LogFactory.getLogger("".intern());
   }
}
