package com.welvinia.mineresetlite.remap;

public final class IntTag extends Counter<Integer> {

   private final int intValue;

   public IntTag(int value) {
      this.intValue = value;
   }

   @Override
   public Integer getValue() {
      return Integer.valueOf(this.getRawValue());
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
      int hash = 53 * 7 + this.intValue;
      return hash;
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

         boolean result;
         if(this.intValue == tag.intValue) {
            result = true;
            return result;
         } else {
            result = false;
            return result;
         }
      }
   }
}
