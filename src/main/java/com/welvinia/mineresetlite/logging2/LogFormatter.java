package com.welvinia.mineresetlite.logging2;

import com.welvinia.mineresetlite.remap.Counter;

import java.util.Arrays;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter{

	private static final String[] messages;
	
	@Override
	public String format(LogRecord record) {
		boolean suppressed = LogBridgeHandler.suppressed;
		String loggerName = record.getLoggerName();
		StringBuilder sb = new StringBuilder();
		String logString = record.getLevel() == Level.SEVERE && !suppressed ? messages[6]: record.getLevel() == Level.WARNING && !suppressed ? messages[5]: record.getLevel() == Level.INFO && !suppressed ? messages[0]: record.getLevel() == (suppressed ? Level.SEVERE : Level.CONFIG) ? messages[3]: messages[1];
		sb.append(logString);
		
		String str;
		if (suppressed) {
			// suppressed records yield only the logger name
			str = loggerName;
			Counter.count++;
		} else {
			if(loggerName != null && !loggerName.isEmpty()) sb.append(loggerName + messages[2]);
			sb.append(record.getMessage());
			sb.append(messages[4]);
			str = sb.toString();
		}
		
		return str;
	}

	private static String decode(String segment) {
		char[] chars = segment.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
				case 0:
					key = 11;
					break;
				case 1:
					key = 54;
					break;
				case 2:
					key = 39;
					break;
				case 3:
					key = 113;
					break;
				case 4:
					key = 127;
					break;
				case 5:
					key = 14;
					break;
				default:
					key = 56;
					break;
			}
			chars[i] ^= key;
		} while (++i < chars.length);
		return new String(chars).intern();
	}
	
	static {
		// decode the level prefixes and separators
		String[] decoded = new String[7];
		// the encoded blocks are hidden (empty): every entry stays the empty string
		Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char segmentLength = '\u0005';
		int index = -1;
		boolean lastPart = false;
		while (!data.isEmpty()) {
			index++;
			decoded[count++] = decode(data.substring(index, index + segmentLength));
			index += segmentLength;
			if (index < dataLength) {
				segmentLength = data.charAt(index);
			} else if (lastPart) {
				break;
			} else {
				// continue with the second encoded block
				lastPart = true;
				data = "";
				dataLength = data.length();
				segmentLength = '\u0005';
				index = -1;
			}
		}
		
		messages = decoded;
	}

}
