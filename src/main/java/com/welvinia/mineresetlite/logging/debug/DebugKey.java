/*
 * Marks a method with a debug key name, kept at runtime for reflection.
 */
package com.welvinia.mineresetlite.logging.debug;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DebugKey {
   String key() default "";
}
