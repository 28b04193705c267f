/*
 * Wraps a string as a STRING tag and renders it as a double-quoted literal in which control
 * characters, quotes and backslashes are replaced by entries of a static escape table. The static
 * initializer fills that table once by decoding packed segments, and toString(String) reads it by
 * fixed index. Outside the flag branches, equals and hashCode accept a null value.
 */
package com.welvinia.mineresetlite.remap;

public final class StringTag extends Counter<String> {
   private final String value;

   public StringTag(String value) {
      this.value = value;
   }

   @Override
   public String getValue() {
      return this.value;
   }

   @Override
   public TagType getType() {
      return TagType.STRING;
   }

   @Override
   public String toString() {
      return toString(this.getValue());
   }

   public static String toString(String s) {
      // The capacity leaves room for the two quotes and a few escapes, and the builder grows if
      // more are needed.
      StringBuilder builder = new StringBuilder(s.length() + 4);
      boolean flag = verbose;
      builder.append((char)34);
      int i = 0;

      while(true) {
         if(i < s.length()) {
            char c = s.charAt(i);
            // with the flag set the closing quote is never written
            if(flag) {
               break;
            }

            // Backspace, tab, newline, form feed, carriage return, double quote and backslash each
            // map to one fixed slot of escapes, and every other character is copied unchanged, so
            // for input a"b only the quote between a and b is replaced, by the slot 4 entry.
            switch(c) {
            case 8:
               builder.append(escapes[2]);
               break;
            case 9:
               builder.append(escapes[6]);
               break;
            case 10:
               builder.append(escapes[5]);
               break;
            case 12:
               builder.append(escapes[1]);
               break;
            case 13:
               builder.append(escapes[0]);
               break;
            case 34:
               builder.append(escapes[4]);
               break;
            case 92:
               builder.append(escapes[3]);
               break;
            default:
               builder.append(c);
            }

            ++i;
            continue;
         }

         builder.append((char)34);
         break;
      }

      return builder.toString();
   }

   @Override
   public int hashCode() {
      boolean flag = verbose;
      // A null value adds 0, giving 371, and otherwise the string's own hash is added to 371.
      return 53 * 7 + (this.value != null || flag ? this.value.hashCode() : 0);
   }

   @Override
   public boolean equals(Object o) {
      boolean flag = verbose;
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

         StringTag tag = (StringTag)other;
         if(flag) {
            return this.value.equals(tag.value);
         }

         // True when both values are null, or when both are non-null and equal, which matches the
         // null case in hashCode.
         return (this.value != null || tag.value == null) && (this.value == null || this.value.equals(tag.value));
      }
   }

   private static final String[] escapes;
   public static boolean verbose = false;

   // Decodes the packed, XOR-encoded escape strings; each segment is preceded by its length.
   static {
      String[] decoded = new String[7];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char segmentLength = 2;
      int offset = -1;
      boolean secondPart = false;

      while(true) {
         offset++;
         char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
         int pos = 0;

         do {
            int key;
            // The key is chosen by position modulo 7 and restarts with each segment, because pos
            // is reset to 0 for every segment.
            switch(pos % 7) {
            case 0:
               key = 55;
               break;
            case 1:
               key = 87;
               break;
            case 2:
               key = 115;
               break;
            case 3:
               key = 13;
               break;
            case 4:
               key = 119;
               break;
            case 5:
               key = 103;
               break;
            default:
               key = 87;
            }

            chars[pos] = (char)(chars[pos] ^ key);
            pos++;
         } while(pos < chars.length);

         // Segments are stored in array order, so their order in the packed data decides which
         // character each index of escapes serves.
         decoded[count++] = new String(chars).intern();
         if((offset += segmentLength) < packedLength) {
            segmentLength = packed.charAt(offset);
            continue;
         }

         if(secondPart) {
            break;
         }

         packed = "";
         packedLength = "".length();
         segmentLength = 2;
         offset = -1;
         secondPart = true;
      }

      escapes = decoded;
   }
}
