/*
 * Holds a single public static int, which is zero until some code assigns it.
 */
package com.welvinia.mineresetlite.a.a.b.a;

public class d {
   public static int b_2;
}
