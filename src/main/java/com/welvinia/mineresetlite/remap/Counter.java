/*
 * Holds two public static ints, both zero until some code assigns them.
 */
package com.welvinia.mineresetlite.remap;

public class Counter {
   public static int value;
   public static int count;
}
