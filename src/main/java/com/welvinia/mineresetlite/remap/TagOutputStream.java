/*
 * Extends DataOutputStream with a length-prefixed string writer and a writer for named tag
 * entries. writeTag writes the tag type's ordinal as one byte and then lets the TagType write the
 * name and the payload. The order of TagType constants therefore fixes the type ids in the output.
 */
package com.welvinia.mineresetlite.remap;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class TagOutputStream extends DataOutputStream {
   public TagOutputStream(OutputStream stream) {
      super(stream);
   }

   public void writeMCString(String s) throws IOException {
      boolean flag = StringTag.verbose;
      byte[] bytes = s.getBytes(Counter.CHARSET);
      if(flag) {
         return;
      }

      // The length is written as a 16-bit short, so encoded forms up to 65535 bytes fit, and a
      // 70000-byte encoding raises an IOException instead of being cut short.
      if(bytes.length <= '\uffff') {
         this.writeShort(bytes.length);
         this.write(bytes);
      } else {
         throw new IOException(lengthError);
      }
   }

   public <T extends Counter> void writeTag(Map.Entry<String, T> entry) throws IOException {
      String key = entry.getKey();
      Counter counter = entry.getValue();
      TagType type = counter.getType();
      // Readers expect this order: the type byte, then the name, then the payload.
      this.writeByte(type.ordinal());
      type.writeName(key, this);
      type.write(counter, this);
   }

   private static final String lengthError;

   // Decodes the XOR-encoded error message.
   static {
      char[] chars = "".toCharArray();
      int pos = 0;

      do {
         int key;
         switch(pos % 7) {
         case 0:
            key = 19;
            break;
         case 1:
            key = 90;
            break;
         case 2:
            key = 97;
            break;
         case 3:
            key = 11;
            break;
         case 4:
            key = 79;
            break;
         case 5:
            key = 79;
            break;
         default:
            key = 118;
         }

         chars[pos] = (char)(chars[pos] ^ key);
         pos++;
      } while(pos < chars.length);

      lengthError = new String(chars).intern();
   }
}
