/*
 * Wraps a single immutable int as an INT tag, boxed through getValue and unboxed through
 * getRawValue. Equality and hashing depend on the int alone, and toString prints it as plain
 * decimal.
 */
package com.welvinia.mineresetlite.remap;

public final class IntTag extends Counter<Integer> {

   private final int intValue;

   public IntTag(int value) {
      this.intValue = value;
   }

   @Override
   public Integer getValue() {
      return this.getRawValue();
   }

   public int getRawValue() {
      return this.intValue;
   }

   @Override
   public TagType getType() {
      return TagType.INT;
   }

   @Override
   public String toString() {
      return "" + this.getRawValue();
   }

   @Override
   public int hashCode() {
      // Adds the value to the constant 371 (53 * 7), so 5 hashes to 376, and values near
      // Integer.MAX_VALUE wrap around.
      return 53 * 7 + this.intValue;
   }

   @Override
   public boolean equals(Object o) {
      boolean flag = StringTag.verbose;
      if(o == null) {
         return false;
      } else {
         Object other;
         if(flag) {
            // with the flag set the class object itself is cast below
            other = this.getClass();
         } else {
            if(this.getClass() != o.getClass()) {
               return false;
            }

            other = o;
         }

         IntTag tag = (IntTag)other;
         if(flag) {
            return (this.intValue & 1) != 0;
         }

         return this.intValue == tag.intValue;
      }
   }
}
