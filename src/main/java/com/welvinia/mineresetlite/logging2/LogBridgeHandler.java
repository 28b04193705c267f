/*
 * Forwards java.util.logging records to log4j, keeping one log4j logger per record logger name in
 * a concurrent map and formatting each message with a LogFormatter before picking a log4j level. A
 * static suppressed flag, shared with the formatter, changes both the level mapping and whether
 * new loggers are created; publish flips it after each record once Counter.count is non-zero.
 */
package com.welvinia.mineresetlite.logging2;

import com.welvinia.mineresetlite.remap.Counter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.apache.logging.log4j.LogManager;

public class LogBridgeHandler extends ConsoleHandler {
	public static boolean suppressed = false;
	
	private Map<String, org.apache.logging.log4j.Logger> loggers;
	private Formatter formatter;

	public LogBridgeHandler() {
		loggers = new ConcurrentHashMap<>();
		formatter = new LogFormatter();
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() throws SecurityException {
	}

	private org.apache.logging.log4j.Logger getOrCreateLogger(String name) {
		org.apache.logging.log4j.Logger logger = loggers.get(name);
		// While suppressed, a name not yet cached gets no logger, and null is returned.
		if (!suppressed && logger == null) {
			logger = LogManager.getLogger(name);
			loggers.put(name, logger);
		}
		return logger;

	}

	@Override
	public void publish(LogRecord record) {
		org.apache.logging.log4j.Logger logger = getOrCreateLogger(String.valueOf(record.getLoggerName()));
		// Read once into a local so every level test below sees one value, even though the static
		// flag is flipped at the end.
		boolean suppressed = LogBridgeHandler.suppressed;
		Throwable thrown = record.getThrown();
		Level level = record.getLevel();
		String message = formatter.format(record);

		// map java.util.logging levels onto log4j
		if (!suppressed && level == Level.SEVERE) {
			logger.error(message, thrown);
		} else if (!suppressed && level == Level.WARNING) {
			logger.warn(message, thrown);
		} else if (!suppressed && level == Level.INFO) {
			logger.info(message, thrown);
		} else if (level == (suppressed ? Level.SEVERE : Level.CONFIG)) {
			logger.debug(message, thrown);
			if (suppressed)
				logger.trace(message, thrown);
		} else {
			logger.trace(message, thrown);
		}

		if (Counter.count != 0)
			LogBridgeHandler.suppressed = !suppressed;
	}

}
